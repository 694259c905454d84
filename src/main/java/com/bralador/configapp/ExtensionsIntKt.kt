/*
 * Resolves string resource IDs through the application and builds inclusive stepped integer lists.
 */
@file:JvmName("ExtensionsIntKt")

package com.bralador.configapp

fun Int.resString(): String = MaToolApplication.getString(this)

/**
 * For example 1, 5, 2 gives [1, 3, 5]; from is always emitted, even when it exceeds to.
 */
fun getListOfInts(from: Int, to: Int, step: Int = 1): List<Int> {
	return generateSequence(from) {
		(it + step).takeIf { it <= to }
	}.toList()
}
