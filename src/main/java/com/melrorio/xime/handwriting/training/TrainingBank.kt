package com.melrorio.xime.handwriting.training

/** Which set of prompts the handwriting training screen draws from. */
enum class TrainingBank(val title: String) {
    Text("手写练习"),
    Contribute("贡献手写样本"),
}
