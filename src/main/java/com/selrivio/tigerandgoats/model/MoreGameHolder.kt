package com.selrivio.tigerandgoats.model

/** One entry of the remote "more_games" JSON; the JSON names are the property names. */
class MoreGameHolder {
    var url: String? = null
    var packageName: String? = null
    var title: String? = null
    var titleV2: String? = null
    var desc: String? = null
    var descV2: String? = null
    var cta: String? = null
}
