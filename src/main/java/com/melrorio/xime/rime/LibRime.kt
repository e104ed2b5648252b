/*
 * Binds librime's C API for the engine. The interface methods call the exported Rime* functions by
 * name, and the nested Structure classes mirror the C structs, field by field in FieldOrder. The
 * companion loads the library lazily and finds functions in the rime_get_api() table by their
 * index. Each Get* call fills a structure that librime owns until the matching Free* call, so any
 * text in it must be read before it is freed.
 */
package com.melrorio.xime.rime

import com.sun.jna.Function
import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.Pointer
import com.sun.jna.Structure

/**
 * librime's C API (rime_api.h) through JNA. The exported Rime* functions are called directly; the
 * few that librime exports only through rime_get_api() are read from that table by position.
 */
internal interface LibRime : Library {
    /**
     * The traits are passed to RimeSetup before RimeInitialize. The Int results are C Bool values,
     * and nonzero means success.
     */
    fun RimeSetup(traits: RimeTraits)
    fun RimeInitialize(traits: RimeTraits?)
    fun RimeFinalize()
    /**
     * The handler is a JNA callback, and the caller must keep a reference to it for as long as
     * librime may call it, or the garbage collector can free it.
     */
    fun RimeSetNotificationHandler(handler: NotificationHandler?, context: Pointer?)
    fun RimeStartMaintenance(fullCheck: Int): Int
    fun RimeIsMaintenancing(): Int
    fun RimeJoinMaintenanceThread()
    fun RimeDeployWorkspace(): Int
    fun RimeSyncUserData(): Int
    /**
     * The session calls below take the id returned here.
     */
    fun RimeCreateSession(): Long
    fun RimeFindSession(session: Long): Int
    fun RimeDestroySession(session: Long): Int
    /**
     * keycode and mask are the X11 keysym and modifier values that rime_api.h uses.
     */
    fun RimeProcessKey(session: Long, keycode: Int, mask: Int): Int
    fun RimeCommitComposition(session: Long): Int
    fun RimeClearComposition(session: Long)
    /**
     * librime fills the commit's text, which stays valid until RimeFreeCommit is called on the
     * same structure.
     */
    fun RimeGetCommit(session: Long, commit: RimeCommit): Int
    fun RimeFreeCommit(commit: RimeCommit): Int
    fun RimeGetContext(session: Long, context: RimeContext): Int
    fun RimeFreeContext(context: RimeContext): Int
    fun RimeGetStatus(session: Long, status: RimeStatus): Int
    fun RimeFreeStatus(status: RimeStatus): Int
    fun RimeSetOption(session: Long, option: String, value: Int)
    fun RimeGetOption(session: Long, option: String): Int
    fun RimeGetSchemaList(list: RimeSchemaList): Int
    fun RimeFreeSchemaList(list: RimeSchemaList)
    /**
     * Writes the schema id into buffer as a NUL-terminated string; size is the buffer's length.
     */
    fun RimeGetCurrentSchema(session: Long, buffer: ByteArray, size: Long): Int
    fun RimeSelectSchema(session: Long, schemaId: String): Int
    fun RimeSimulateKeySequence(session: Long, sequence: String): Int
    /**
     * FromIndex places the iterator at index, each Next that returns nonzero fills candidate, and
     * End releases the iterator.
     */
    fun RimeCandidateListFromIndex(session: Long, iterator: RimeCandidateListIterator, index: Int): Int
    fun RimeCandidateListNext(iterator: RimeCandidateListIterator): Int
    fun RimeCandidateListEnd(iterator: RimeCandidateListIterator)
    /**
     * Returns the address of librime's rime_api_t table, which apiFunction reads.
     */
    fun rime_get_api(): Pointer

    fun interface NotificationHandler : com.sun.jna.Callback {
        fun invoke(context: Pointer?, session: Long, type: String?, value: String?)
    }

    @Structure.FieldOrder(
        "data_size", "shared_data_dir", "user_data_dir", "distribution_name", "distribution_code_name",
        "distribution_version", "app_name", "modules", "min_log_level", "log_dir", "prebuilt_data_dir",
        "staging_dir",
    )
    /**
     * String fields are turned into C strings by JNA and left null when unused.
     */
    class RimeTraits : Structure() {
        @JvmField var data_size: Int = 0
        @JvmField var shared_data_dir: String? = null
        @JvmField var user_data_dir: String? = null
        @JvmField var distribution_name: String? = null
        @JvmField var distribution_code_name: String? = null
        @JvmField var distribution_version: String? = null
        @JvmField var app_name: String? = null
        @JvmField var modules: Pointer? = null
        @JvmField var min_log_level: Int = 0
        @JvmField var log_dir: String? = null
        @JvmField var prebuilt_data_dir: String? = null
        @JvmField var staging_dir: String? = null

        init {
            // data_size counts the struct's bytes after its own 4-byte int, which tells librime
            // which fields the caller knows; RimeCommit, RimeContext and RimeStatus follow the
            // same rule.
            data_size = size() - 4
        }
    }

    @Structure.FieldOrder("data_size", "text")
    class RimeCommit : Structure() {
        @JvmField var data_size: Int = 0
        @JvmField var text: String? = null

        init {
            data_size = size() - 4
        }
    }

    @Structure.FieldOrder("length", "cursor_pos", "sel_start", "sel_end", "preedit")
    class RimeCompositionStruct : Structure() {
        @JvmField var length: Int = 0
        @JvmField var cursor_pos: Int = 0
        @JvmField var sel_start: Int = 0
        @JvmField var sel_end: Int = 0
        /**
         * preedit is a char* owned by librime; read it with getString before RimeFreeContext.
         */
        @JvmField var preedit: Pointer? = null
    }

    @Structure.FieldOrder(
        "page_size", "page_no", "is_last_page", "highlighted_candidate_index", "num_candidates", "candidates",
        "select_keys",
    )
    class RimeMenu : Structure() {
        @JvmField var page_size: Int = 0
        @JvmField var page_no: Int = 0
        @JvmField var is_last_page: Int = 0
        @JvmField var highlighted_candidate_index: Int = 0
        @JvmField var num_candidates: Int = 0
        /**
         * Points to num_candidates RimeCandidateStruct entries in a row; each can be read with the
         * Pointer constructor at its offset.
         */
        @JvmField var candidates: Pointer? = null
        @JvmField var select_keys: Pointer? = null
    }

    @Structure.FieldOrder("data_size", "composition", "menu", "commit_text_preview", "select_labels")
    class RimeContext : Structure() {
        @JvmField var data_size: Int = 0
        /**
         * Structure fields are embedded by value, as in the C layout.
         */
        @JvmField var composition: RimeCompositionStruct = RimeCompositionStruct()
        @JvmField var menu: RimeMenu = RimeMenu()
        /**
         * A char* owned by librime, like the composition's preedit.
         */
        @JvmField var commit_text_preview: Pointer? = null
        @JvmField var select_labels: Pointer? = null

        init {
            data_size = size() - 4
        }
    }

    @Structure.FieldOrder(
        "data_size", "schema_id", "schema_name", "is_disabled", "is_composing", "is_ascii_mode", "is_full_shape",
        "is_simplified", "is_traditional", "is_ascii_punct",
    )
    class RimeStatus : Structure() {
        @JvmField var data_size: Int = 0
        /**
         * schema_id and schema_name are pointers rather than Strings, so the caller reads them
         * while it still holds the status.
         */
        @JvmField var schema_id: Pointer? = null
        @JvmField var schema_name: Pointer? = null
        @JvmField var is_disabled: Int = 0
        @JvmField var is_composing: Int = 0
        @JvmField var is_ascii_mode: Int = 0
        @JvmField var is_full_shape: Int = 0
        @JvmField var is_simplified: Int = 0
        @JvmField var is_traditional: Int = 0
        @JvmField var is_ascii_punct: Int = 0

        init {
            data_size = size() - 4
        }
    }

    @Structure.FieldOrder("text", "comment", "reserved")
    class RimeCandidateStruct : Structure {
        constructor() : super()
        /**
         * Maps a candidate at p and reads its fields at once.
         */
        constructor(p: Pointer) : super(p) { read() }

        @JvmField var text: Pointer? = null
        @JvmField var comment: Pointer? = null
        @JvmField var reserved: Pointer? = null
    }

    @Structure.FieldOrder("ptr", "index", "candidate")
    class RimeCandidateListIterator : Structure() {
        @JvmField var ptr: Pointer? = null
        @JvmField var index: Int = 0
        /**
         * Embedded by value; each RimeCandidateListNext that returns nonzero fills it.
         */
        @JvmField var candidate: RimeCandidateStruct = RimeCandidateStruct()
    }

    @Structure.FieldOrder("size", "list")
    class RimeSchemaList : Structure() {
        /**
         * size is a C size_t; list points to size schema items.
         */
        @JvmField var size: Long = 0
        @JvmField var list: Pointer? = null
    }

    companion object {
        val lib: LibRime by lazy {
            try {
                // If loading by the plain name fails, the versioned file name is tried. If both
                // fail, the error propagates, and Kotlin's lazy runs the loader again on the next
                // access.
                Native.load("rime", LibRime::class.java)
            } catch (e: UnsatisfiedLinkError) {
                Native.load("librime.so.1", LibRime::class.java)
            }
        }

        /** The members of struct rime_api_t in order, after its int data_size. */
        private val API_MEMBERS = listOf(
            "setup", "set_notification_handler", "initialize", "finalize", "start_maintenance",
            "is_maintenance_mode", "join_maintenance_thread", "deployer_initialize", "prebuild", "deploy",
            "deploy_schema", "deploy_config_file", "sync_user_data", "create_session", "find_session",
            "destroy_session", "cleanup_stale_sessions", "cleanup_all_sessions", "process_key",
            "commit_composition", "clear_composition", "get_commit", "free_commit", "get_context",
            "free_context", "get_status", "free_status", "set_option", "get_option", "set_property",
            "get_property", "get_schema_list", "free_schema_list", "get_current_schema", "select_schema",
            "schema_open", "config_open", "config_close", "config_get_bool", "config_get_int",
            "config_get_double", "config_get_string", "config_get_cstring", "config_update_signature",
            "config_begin_map", "config_next", "config_end", "simulate_key_sequence", "register_module",
            "find_module", "run_task", "get_shared_data_dir", "get_user_data_dir", "get_sync_dir",
            "get_user_id", "get_user_data_sync_dir", "config_init", "config_load_string", "config_set_bool",
            "config_set_int", "config_set_double", "config_set_string", "config_get_item", "config_set_item",
            "config_clear", "config_create_list", "config_create_map", "config_list_size",
            "config_begin_list", "get_input", "get_caret_pos", "select_candidate", "get_version",
            "set_caret_pos", "select_candidate_on_current_page", "candidate_list_begin",
            "candidate_list_next", "candidate_list_end", "user_config_open", "candidate_list_from_index",
            "get_prebuilt_data_dir", "get_staging_dir", "commit_proto", "context_proto", "status_proto",
            "get_state_label", "delete_candidate", "delete_candidate_on_current_page",
        )

        /**
         * Read once, on first use, which loads the library if needed.
         */
        private val api: Pointer by lazy { lib.rime_get_api() }

        /** A function of the rime_get_api() table, or null when this librime's table is shorter. */
        fun apiFunction(name: String): Function? {
            // A name not in API_MEMBERS gives -1, and the bounds test below returns null for it.
            val index = API_MEMBERS.indexOf(name)
            val dataSize = api.getInt(0)
            // Entry i lies at POINTER_SIZE*(i+1). On 64-bit the int data_size is padded to 8
            // bytes, so "setup" (index 0) is at 8 and "select_schema" (index 34) is at 280.
            val offset = Native.POINTER_SIZE.toLong() * (index + 1)
            // dataSize counts the bytes after data_size, so the table ends at dataSize+4. On
            // 64-bit, "setup" is present only when 8+8 <= dataSize+4.
            if (index < 0 || offset + Native.POINTER_SIZE > dataSize + 4) return null
            // A null slot means librime left that member unset.
            val fn = api.getPointer(offset) ?: return null
            return Function.getFunction(fn)
        }
    }
}
