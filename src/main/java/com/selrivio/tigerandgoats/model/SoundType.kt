package com.selrivio.tigerandgoats.model

/** Sounds FeedbackPlayer plays; TICK (the click) falls to put.mp3. */
enum class SoundType {
    LOSE_GAME, WIN_GAME, BEAT, MOVE, CHAT, CLOCK, TICK
}
