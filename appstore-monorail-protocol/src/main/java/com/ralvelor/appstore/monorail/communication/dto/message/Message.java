package com.ralvelor.appstore.monorail.communication.dto.message;

/**
 * A message that ProtobufConverter wraps in a RemoteMessage of its type.
 */
public interface Message {
}
