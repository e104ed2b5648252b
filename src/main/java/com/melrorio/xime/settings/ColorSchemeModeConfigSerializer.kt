/*
 * Reads a color-scheme config from YAML either as a bare scalar string or as a full mapping, and
 * writes it by choosing a serializer from the value's runtime class. Deserialization inspects the
 * kaml node first: a scalar goes through ScalarColorSchemeDeserializer, and any other node through
 * the generated serializer of ColorSchemeModeConfig.
 */
package com.melrorio.xime.settings

import com.charleskorn.kaml.YamlInput
import com.charleskorn.kaml.YamlScalar
import kotlin.reflect.KClass
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.serializerOrNull

// 🔥 自定义 Serializer：支持标量 String 和普通 object 两种格式
@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object ColorSchemeModeConfigSerializer : KSerializer<ColorSchemeModeConfig> {

    val baseClass: KClass<ColorSchemeModeConfig> = ColorSchemeModeConfig::class

    /**
     * The name is built from simple names, giving
     * "ColorSchemeModeConfigSerializer<ColorSchemeModeConfig>", under an open polymorphic kind.
     */
    override val descriptor: SerialDescriptor = buildSerialDescriptor(
        "${ColorSchemeModeConfigSerializer::class.simpleName}<${baseClass.simpleName}>",
        PolymorphicKind.OPEN
    )

    /**
     * The module's polymorphic registration wins, then the class's own serializer, and only when
     * both are missing does it throw.
     */
    override fun serialize(encoder: Encoder, value: ColorSchemeModeConfig) {
        // 按运行时类型查找序列化器
        val actualSerializer = encoder.serializersModule.getPolymorphic(baseClass, value)
            ?: value::class.serializerOrNull()
            ?: run {
                val subClass = value::class
                // simpleName is null for anonymous classes, so the KClass text is used instead.
                throw SerializationException(
                    """
                    Class '${subClass.simpleName ?: "$subClass"}' is not registered for polymorphic serialization in the scope of '${baseClass.simpleName}'.
                    Mark the base class as 'sealed' or register the serializer explicitly.
                    """.trimIndent()
                )
            }
        // Both lookups return a serializer for the value's own class, so the cast is needed to
        // pass the value back in.
        @Suppress("UNCHECKED_CAST")
        (actualSerializer as KSerializer<ColorSchemeModeConfig>).serialize(encoder, value)
    }

    /**
     * The decoder must be a kaml YamlInput; any other format fails the cast before decoding.
     */
    override fun deserialize(decoder: Decoder): ColorSchemeModeConfig {
        // 检查当前节点是否是标量
        val node = (decoder as YamlInput).node

        return decoder.decodeSerializableValue(
            if (node is YamlScalar) {
                // 💡【关键】标量：使用专门的反序列化器，避免递归
                ScalarColorSchemeDeserializer
            } else {
                // 其他情况：使用内置的序列化器反序列化
                ColorSchemeModeConfig.serializer()
            }
        )
    }

    // 当遇到标量时，包装成 dark=null 的对象格式
    // 🔥 标量 String → object { light } 的反序列化器
    object ScalarColorSchemeDeserializer : KSerializer<ColorSchemeModeConfig> {
        // 🔥 使用简单的 PrimitiveSerialDescriptor
        override val descriptor: SerialDescriptor =
            PrimitiveSerialDescriptor("ScalarColorScheme", PrimitiveKind.STRING)

        override fun deserialize(decoder: Decoder): ColorSchemeModeConfig {
            // 直接读取字符串，不依赖 descriptor
            val schemeName = decoder.decodeString()
            // A scalar such as "solarized" becomes light = "solarized" with dark = null.
            return ColorSchemeModeConfig(light = schemeName, dark = null)
        }

        override fun serialize(encoder: Encoder, value: ColorSchemeModeConfig) {
            // Only light is written; a null light is written as an empty string, and dark is not
            // encoded.
            encoder.encodeString(value.light ?: "")
        }
    }
}
