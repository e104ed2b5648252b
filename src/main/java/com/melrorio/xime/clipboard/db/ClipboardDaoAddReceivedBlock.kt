package com.melrorio.xime.clipboard.db

/**
 * The transaction that stores text received from another device: the same text already stored
 * is only refreshed; otherwise a received row is added and the oldest received rows go while
 * there are more than 100 of them or they hold more than 1 MiB. True when a row was added.
 */
internal class ClipboardDaoAddReceivedBlock(
    private val dao: ClipboardDao,
    private val text: String,
    private val now: Long,
    private val searchKey: String,
) : suspend () -> Boolean {
    override suspend fun invoke(): Boolean {
        val same = dao.findSameText(text)
        if (same != null) {
            dao.updateTimestamp(same.id, now)
            return false
        }
        dao.addReceived(text, now, searchKey)
        val over = dao.countReceived() - 100
        if (over > 0) dao.deleteOldestReceived(over)
        while (dao.receivedBytes() > 1_048_576L && dao.countReceived() > 1) dao.deleteOldestReceived(1)
        return true
    }
}
