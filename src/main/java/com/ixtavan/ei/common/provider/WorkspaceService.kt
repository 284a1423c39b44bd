/*
 * An empty ARouter provider interface that declares no methods of its own.
 */
package com.ixtavan.ei.common.provider

import com.alibaba.android.arouter.facade.template.IProvider

interface WorkspaceService : IProvider {

}
