package view

/** What a query is run against. */
class QueryTarget
