/*
 * Message receiver whose whole behaviour is inherited from MessageReceiverBase.
 */
package com.zenvenor.flashalert.receiver;

public class SmsReceiver extends MessageReceiverBase
{
}
