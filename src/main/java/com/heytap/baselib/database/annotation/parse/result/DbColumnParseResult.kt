package com.heytap.baselib.database.annotation.parse.result

/** What an entity field says about its column. */
class DbColumnParseResult
