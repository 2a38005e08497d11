package com.heytap.common.event

/** The call an event is about. */
class EventCall
