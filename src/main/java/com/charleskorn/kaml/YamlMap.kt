/*
 * Models a YAML mapping from scalar keys to child nodes, and fails at construction if two keys
 * have the same content. Keys are ordered by end position to detect duplicates. Equality and
 * hashing combine the entries with the path, toString prints an indented tree, and withPath
 * rebuilds each entry under a new path.
 */
package com.charleskorn.kaml

import kotlinx.serialization.Serializable

@Serializable(YamlMapSerializer::class)
public class YamlMap(public val entries: Map<YamlScalar, YamlNode>, override val path: YamlPath) : YamlNode(path) {
    init {
        // Sorting by end line, then end column, puts keys in document order, whatever order the
        // map iterates in.
        val sortedMapKeysInEncounterOrder: List<YamlScalar> = entries.keys.sortedWith { o1, o2 ->
            val cmp = o1.path.endLocation.line.compareTo(o2.path.endLocation.line)
            if (cmp != 0) {
                cmp
            } else {
                o1.path.endLocation.column.compareTo(o2.path.endLocation.column)
            }
        }

        val map = LinkedHashMap<String, YamlScalar>()
        for (node in sortedMapKeysInEncounterOrder) {
            // Keys are unique by content; the first occurrence in the document wins the report.
            val previous = map.getOrPut(node.content) { node }
            if (previous !== node) {
                throw DuplicateKeyException(
                    "Duplicate key ${"'${node.content}'"}. It was previously given at line " +
                        "${previous.path.endLocation.line}, column " +
                        "${previous.path.endLocation.column}.", node.path,
                )
            }
        }
    }

    public override fun hashCode(): Int {
        var result = entries.hashCode()
        result = 31 * result + path.segments.hashCode()
        return result
    }

    public override fun equals(other: Any?): Boolean = this === other || other is YamlMap &&
        entries == other.entries &&
        path == other.path

    public companion object;

    public override fun toString(): String = buildString {
        appendLine("map @ $path (size: ${entries.size})")

        entries.forEach { (key, value) ->
            appendLine("- key:")
            // Indenting each line keeps multi-line child output nested under its label.
            key.toString().lines().forEach { appendLine("    $it") }

            appendLine("  value:")
            value.toString().lines().forEach { appendLine("    $it") }
        }
    }.trimEnd()

    override fun withPath(path: YamlPath): YamlNode {
        // Each child's path is derived from the new parent path by replacePathOnChild.
        val newEntries = entries.mapKeysTo(mutableMapOf()) { (key, _) ->
            YamlScalar(key.content, replacePathOnChild(key, path))
        }.mapValuesTo(mutableMapOf()) { (key, entry) ->
            entry.withPath(replacePathOnChild(entry, path))
        }

        return YamlMap(newEntries, path)
    }
}
