package com.heytap.baselib.database.annotation.parse.result

/** What a @DbEntity says about its table. */
class DbTableParseResult {
    var tableName: String = ""
    var addedVersion: Int = 0
    var indices: Array<String> = emptyArray()
}
