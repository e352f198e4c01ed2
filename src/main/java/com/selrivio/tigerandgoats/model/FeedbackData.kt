/*
 * Holds an email address and feedback text; as a plain class, it compares by reference.
 */
package com.selrivio.tigerandgoats.model

class FeedbackData(val email: String, val feedback: String)
