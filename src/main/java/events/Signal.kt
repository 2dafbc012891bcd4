package events

/** A sign that something happened. */
class Signal
