/*
 * Three suspend extensions read typed values over a BtConnection: each builds a key-value get
 * request addressed with the connection's bcpAddress, awaits the reply from send, and unwraps it.
 */
package com.bralador.androidcomm

import com.bralador.javacomm.bcp.msgs.KvGetStringReq
import com.bralador.javacomm.bcp.msgs.KvGetStringRsp
import com.bralador.javacomm.bcp.msgs.KvGetUint16Req
import com.bralador.javacomm.bcp.msgs.KvGetUint16Rsp
import com.bralador.javacomm.bcp.msgs.KvGetUint32Req
import com.bralador.javacomm.bcp.msgs.KvGetUint32Rsp

suspend fun BtConnection.sendGetString(seqId: Int, key: Int, idx: Int): String? {
    val message = KvGetStringReq(bcpAddress, seqId, key, idx)
    val result = send(message)
    // A null reply or one of any other type yields null rather than a ClassCastException.
    return (result as? KvGetStringRsp)?.string()
}

suspend fun BtConnection.sendGetUint32(seqId: Int, key: Int, idx: Int): Int? {
    val message = KvGetUint32Req(bcpAddress, seqId, key, idx)
    val result = send(message)
    // The same null-on-mismatch rule applies here.
    return (result as? KvGetUint32Rsp)?.value()
}

suspend fun BtConnection.sendGetUint16(seqId: Int, key: Int, idx: Int): Int? {
    val message = KvGetUint16Req(bcpAddress, seqId, key, idx)
    val result = send(message)
    // The same null-on-mismatch rule applies here.
    return (result as? KvGetUint16Rsp)?.value()
}
