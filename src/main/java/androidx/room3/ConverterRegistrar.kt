package androidx.room3

import kotlin.jvm.internal.ClassReference

/**
 * Registers a converter instance on [database]; [id] 0 targets the DAO return-type
 * converters, any other value the column type converters.
 */
public class ConverterRegistrar(
    private val database: RoomDatabase,
    private val id: Int
) : (Any?, Any?) -> Any? {

    /**
     * A later registration for the same class replaces the earlier converter.
     */
    public override fun invoke(converterClass: Any?, converter: Any?): Any? {
        val reference = converterClass as ClassReference
        when (id) {
            0 -> {
                database.daoReturnTypeConverters.put(reference, converter)
            }
            else -> {
                database.columnTypeConverters.put(reference, converter)
            }
        }
        return Unit
    }
}
