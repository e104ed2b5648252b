package com.melrorio.xime.settings

/**
 * The Rime schemes the app offers by name even before the store's index is read (the five-stroke
 * schemes the setup guide installs). Versions and download addresses come from the store's
 * index: [merge] keeps the index's entry for a scheme it lists.
 */
object CuratedRimeSchemes {
    val schemes: List<MarketScheme> = listOf(
        MarketScheme(id = "wubi86", name = "五笔86", tags = listOf("五笔")),
        MarketScheme(id = "wubi98", name = "五笔98", tags = listOf("五笔")),
    )

    /** The index's schemes, then each curated scheme the index does not list. */
    fun merge(index: List<MarketScheme>): List<MarketScheme> =
        index + schemes.filter { curated -> index.none { it.id == curated.id } }
}
