package model

/** The definition of an index. */
class IndexDefinition
