/*
 * Declares one paged query for a user's works, taking a uid and a page number.
 */
package com.baijiahulian.maodou.data.repo

import com.baijiahulian.maodou.data.vo.Works
import io.reactivex.Observable

interface IWorksRepo {
    fun getWorksList(uid: String, pageNo: Int): Observable<Works>
}
