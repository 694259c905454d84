/*
 * Wraps a coroutine actor with an unlimited mailbox that is created lazily on the first offer and
 * again whenever the previous one has closed.
 */
package com.bralador.androidcomm

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.ActorScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor

// This actor will recreate itself if the channel is closed
class CustomActor<T>(private val dispatcher: CoroutineDispatcher, private val block: suspend ActorScope<T>.() -> Unit) {
	
	/**
	 * Parent of every actor created here, so cancelChildren stops the current actor but keeps the
	 * wrapper usable, while cancel ends the job for good.
	 */
	private val job: CompletableJob = Job()
	private var actor: SendChannel<T>? = null
	
	fun offer(msg: T) {
		// Reuses the open actor; a missing or closed one is replaced by a new actor running the
		// same block.
		actor = actor?.let {
			if (it.isClosedForSend) {
				CoroutineScope(dispatcher + job).actor<T>(capacity = Channel.UNLIMITED, block = block)
			} else {
				actor
			}
		} ?: CoroutineScope(dispatcher + job).actor<T>(capacity = Channel.UNLIMITED, block = block)
		
		// With unlimited capacity trySend does not suspend and fails only when the channel is
		// closed.
		actor?.trySend(msg)
	}
	
	fun cancelChildren() {
		job.cancelChildren()
	}
	
	fun cancel() {
		job.cancel()
	}
}
