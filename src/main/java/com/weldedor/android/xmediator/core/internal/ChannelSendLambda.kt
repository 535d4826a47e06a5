/*
 * A suspending callable that reads the provider's value at call time and sends it on the channel
 * as a SessionMessage.Update.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.channels.Channel

class ChannelSendLambda(
    private val channel: Channel<SessionMessage>,
    private val provider: Provider,
) {

    suspend operator fun invoke() {
        channel.send(SessionMessage.Update(provider.value))
    }
}
