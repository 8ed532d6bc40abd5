/*
 * Every callback has an empty default body, so implementers override only what they need; the
 * suspend ones need a coroutine caller.
 */
package com.jalnovan.twelvePlusCore.model

import com.jalnovan.kscore.user.model.Transaction
import com.jalnovan.kscore.user.model.User

interface LoginCallback {
    fun onEmailResponse(code:Int,response:String){}
    fun onPinError(code: Int,response:String){}
    suspend fun onUser(user: User){}
    suspend fun onTransaction(transaction: Transaction){}
    suspend fun onGDT(action: GDTAction){}
    fun onLogOut(success: Boolean){}
}
