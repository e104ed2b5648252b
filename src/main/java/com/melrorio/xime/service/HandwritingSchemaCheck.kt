/*
 * Exposes isHandwritingSchema as a function object that tests schema ids.
 */
package com.melrorio.xime.service

import com.melrorio.xime.ui.keyboard.isHandwritingSchema

private object HandwritingSchemaCheck : (String) -> Boolean {
    override fun invoke(schemaId: String): Boolean = isHandwritingSchema(schemaId)
}
