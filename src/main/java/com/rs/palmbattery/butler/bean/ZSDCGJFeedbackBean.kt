/*
 * Feedback text and the sender's contact, sent as the feedback request body.
 */
package com.rs.palmbattery.butler.bean

class ZSDCGJFeedbackBean(val content: String, val contact: String)
