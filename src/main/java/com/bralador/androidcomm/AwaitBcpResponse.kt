/*
 * Waits for a deferred BCP reply and rethrows any error code it carries as a BcpException, so
 * callers receive only replies that report no error.
 */
package com.bralador.androidcomm

import com.bralador.javacomm.bcp.BcnfResponse
import com.bralador.javacomm.bcp.BcpMessage
import com.bralador.javacomm.bcp.FsrvError
import com.bralador.javacomm.bcp.KvErrorCode
import com.bralador.javacomm.bcp.exception.BcpException
import com.bralador.javacomm.bcp.msgs.FsrvRsp

import kotlinx.coroutines.CompletableDeferred

suspend fun CompletableDeferred<BcpMessage>.awaitBcpResponse(): BcpMessage {
	return await().apply {
		// A null code and NONE both count as success; any other code throws with the enum
		// constant's name as message.
		if (this is FsrvRsp && error() != null && error() != FsrvError.NONE) {
			throw BcpException(error().name)
		}
		if (this is BcnfResponse && error() != null && error() != KvErrorCode.NONE) {
			throw BcpException(error().name)
		}
	}
}
