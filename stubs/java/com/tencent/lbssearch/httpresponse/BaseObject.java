// Stand-in for the Tencent LBS search SDK (com.tencent.lbssearch): the common type of the search
// answers handed to HttpResponseListener.onSuccess (see Address2GeoResultObject).
package com.tencent.lbssearch.httpresponse;

public abstract class BaseObject {
}
