/*
 * Plain holder for a named group's id, start, end, count, priority and its videos.
 */
package ru.sytario.app.data

data class CGroup(var id:Long, var start:Int, var end:Int, var count:Int, var priority:Int, var name:String) {
    lateinit var videos: List<Video>
}
