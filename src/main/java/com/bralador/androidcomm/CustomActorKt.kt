/*
 * Factory for CustomActor that runs the actor block on Dispatchers.Default unless a dispatcher is
 * passed.
 */
@file:JvmName("CustomActorKt")

package com.bralador.androidcomm

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ActorScope

fun <T> customActor(dispatcher: CoroutineDispatcher = Dispatchers.Default, block: suspend ActorScope<T>.() -> Unit): CustomActor<T> = CustomActor(dispatcher, block)
