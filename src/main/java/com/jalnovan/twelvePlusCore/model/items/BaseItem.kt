/*
 * Base of the item model: keeps the source JSON object and copies pageUrl and the domoClick string
 * from it, for subclasses to read and change.
 */
package com.jalnovan.twelvePlusCore.model.items

import com.jalnovan.kscore.helpers.Utils
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import org.json.JSONObject

open class BaseItem(jsonObject: JSONObject) : Serializable {
    @Transient var jsonObject: JSONObject = jsonObject
        private set
    var pageUrl = Utils.getJsonStringValue(jsonObject, "pageUrl")
    var clickItem: String = Utils.getJsonStringValue(jsonObject, "domoClick")

    /**
     * The transient JSON is written as a string after the default fields, so readObject must read
     * it back in that same order.
     */
    private fun writeObject(out: ObjectOutputStream) { out.defaultWriteObject(); out.writeObject(jsonObject.toString()) }

    private fun readObject(input: ObjectInputStream) { input.defaultReadObject(); jsonObject = JSONObject(input.readObject() as String) }
}
