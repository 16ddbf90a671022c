/*
 * Hard-coded fallback data used when the cache misses: each asset file name maps to its hashcode,
 * and each group name maps to its list of file names.
 */
package picassocache.dianping.com.picassocache

class AssetsFile {

    companion object {
        //首次送到手里时用到的数据
        val fileHashcodes = mapOf(
                "abc.js" to "hashcodebc",
                "abcd.js" to "hashcodecd",
                "bcd.js" to "hashcodebc",
                "bcd.js" to "hashcodebc",
                "hijk.js" to "hashcodedjk"
        )

        /**
         * A group member with no hashcode entry, such as "bcde.js", yields no file bean, so the
         * cache key falls back to writing its name with hashcode "0".
         */
        val groupFiles = mapOf(
                "groupName" to arrayOf("abc.js", "bcd.js"),
                "groupName2" to arrayOf("abcd.js", "bcde.js")
        )

    }
}
