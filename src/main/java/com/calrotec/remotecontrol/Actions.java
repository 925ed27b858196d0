/*
 * Integer codes for the 4-byte action field of each packet. Communication handles CLOSE and SYNC
 * itself and passes any other code on to its listener.
 */
package com.calrotec.remotecontrol;

public class Actions
{
    final public static int CLOSE               =   0;
    final public static int SYNC                =   1;
    final public static int COMPRESSED_IMAGE    =   2;
    final public static int TOUCH               =   3;
    final public static int MOTION              =   4;
    final public static int RESET_HEAD_TRACKER  =   7;
}
