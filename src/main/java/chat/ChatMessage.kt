package chat

/** A chat line of an online game: type 1 is the player's own, 2 the opponent's. */
class ChatMessage(val type: Int, val text: String)
