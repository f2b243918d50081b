/*
 * Process-wide holder for one nullable Organization, null until some code assigns it.
 */
package com.utilities.singleton

import com.zenmedex.model.Organization

object DataHolder {


    var organization: Organization? = null


}
