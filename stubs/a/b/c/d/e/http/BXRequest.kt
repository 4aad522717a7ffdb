// Stand-in for the HTTP plug-in's request.
package a.b.c.d.e.http

class BXRequest {
    var tag = ""
    var obj = ""
    var reqFlag = 0
    var paramMap: Map<String, String> = emptyMap()
}
