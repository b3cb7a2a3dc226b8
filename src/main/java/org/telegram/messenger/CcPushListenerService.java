package org.telegram.messenger;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import solrifen.Services.CcPushListenerController;

/**
 * Receives the app's push messages and hands each one to CcPushListenerController.
 */
public class CcPushListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        CcPushListenerController.processRemoteMessage(message, message.getSentTime());
    }
}
