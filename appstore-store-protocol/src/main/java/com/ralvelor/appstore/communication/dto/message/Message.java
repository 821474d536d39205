package com.ralvelor.appstore.communication.dto.message;

/**
 * A message the phone app sends: ProtobufConverter wraps it in a RemoteMessage of its type.
 */
public interface Message {
}
