/*
 * Reads and writes a SchemaYaml as a structure with one required element, "schema", holding a
 * SchemaEntry. The descriptor declares that element at index 0, and both directions address it by
 * that index. Decoding loops over element indices until DECODE_DONE, rejects any other index, and
 * fails after endStructure if the element never appeared.
 */
package com.melrorio.xime.settings

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object SchemaYamlSerializer : GeneratedSerializer<SchemaYaml> {
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("com.melrorio.xime.settings.SchemaYaml") {
            element("schema", SchemaEntry.serializer().descriptor)
        }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(SchemaEntry.serializer())

    override fun deserialize(decoder: Decoder): SchemaYaml {
        val composite = decoder.beginStructure(descriptor)
        // Bit 0 records that "schema" was decoded, and the check after endStructure tests that
        // bit.
        var seen = 0
        var reading = true
        var schema: SchemaEntry? = null
        while (reading) {
            val index = composite.decodeElementIndex(descriptor)
            if (index == CompositeDecoder.DECODE_DONE) {
                reading = false
            } else if (index == 0) {
                // The earlier value is passed back as previousValue, so a repeated element is
                // decoded with it available.
                schema = composite.decodeSerializableElement(descriptor, 0, SchemaEntry.serializer(), schema)
                seen = 1
            } else {
                // Any index other than 0 is not in the descriptor, so decoding stops with an
                // error.
                throw UnknownFieldException(index)
            }
        }
        composite.endStructure(descriptor)
        // The "schema" element is required.
        if (seen and 1 == 0) {
            throw MissingFieldException("schema", descriptor.serialName)
        }
        // The non-null assertion holds because seen is set only after schema is assigned.
        return SchemaYaml(schema = schema!!)
    }

    override fun serialize(encoder: Encoder, value: SchemaYaml) {
        val composite = encoder.beginStructure(descriptor)
        composite.encodeSerializableElement(descriptor, 0, SchemaEntry.serializer(), value.schema)
        composite.endStructure(descriptor)
    }
}
