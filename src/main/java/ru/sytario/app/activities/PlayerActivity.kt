/*
 * Plays one product's videos and splits them into CGroup pages for stepping through them. onStart
 * reads the product and video named by the intent and builds the pages. It picks groupIndex and,
 * after super.onStart, loads that page through ApiDataClient before checkNavEnabled sets the next
 * and previous buttons. nextVideo and prevVideo step through product.videos, keep groupIndex on
 * the page around the video and load neighbouring pages as they are reached. The play position is
 * written to videoBox on pause and on leaving fullscreen, and a roll gesture or exit opens
 * ProductActivity.
 */
package ru.sytario.app.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import ru.sytario.app.RotationHandler
import ru.sytario.app.data.ApiDataClient
import ru.sytario.app.data.CGroup
import ru.sytario.app.data.DataStackProvider
import ru.sytario.app.data.Group
import ru.sytario.app.data.Limits
import ru.sytario.app.data.Product
import ru.sytario.app.data.Video
import ru.sytario.player.SytarioMainActivity
import kotlin.math.ceil
import kotlin.math.min

class PlayerActivity : SytarioMainActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tilting past 80 degrees arms the return; tilting back below 1 goes back to the product screen
        rotationHandler = RotationHandler(this){_: Float, roll: Float ->
            Log.d("roll: ", roll.toString())
            if (!unlock) {
                if (roll > 80) {
                  unlock = true
                }
            }
            if (unlock) {
                if (roll < 1){
                    unlock = false
                    // The handler is destroyed and unlock cleared before the product screen opens;
                    // onResume registers the handler again on return.
                    rotationHandler?.destroy()
                        val intent = Intent(this, ProductActivity::class.java)
                        intent.putExtra("id", product.id)
                        intent.putExtra("videoId", video.id)
                        // This is the offset last written to video by onPause or exitFullscreen,
                        // not read from the player at this moment.
                        intent.putExtra("offset", video.offset)
                        startActivity(intent)

                }
            }
        }

    }

    /**
     * checkNavEnabled, nextVideo and prevVideo all index groups with this, so they expect groups
     * to be non-empty.
     */
    private var groupIndex : Int = 0
    private var groups : Array<CGroup> = arrayOf()
    private lateinit var video: Video
    private lateinit var product: Product
    private var rotationHandler : RotationHandler?  = null
    private var unlock: Boolean = false

    override fun onStart() {
        // A missing extra gives id 0 to the lookup below.
        val productId = intent.getLongExtra("productId", 0)
        val videoId = intent.getLongExtra("videoId", 0)
        product = DataStackProvider.productBox.get(productId)
        video = DataStackProvider.videoBox.get(videoId)
        // The pages are built again on each start, so a return from the background adds none twice.
        groups = arrayOf()
        // A product with groups is paged group by group. One without groups is paged as a whole
        // only when it has more than one video, so a single video leaves groups empty.
        if (product.grouplist.toList().isNotEmpty())
         {
             val groupList = product.grouplist.toList()
             for(group : Group in  groupList  ){



                 // Split each group into pages of at most 50 videos, page size rounded up to a multiple of 10
                 val videosCount = group.videosCount.toDouble()
                 // For example, with 73 videos and a limit of 50, groupsCount = ceil(1.46) = 2,
                 // videosInGroup = 36.5 and groupSize = ceil(3.65)*10 = 40. That gives pages 0 to
                 // 40 and 40 to 73, holding 40 and 33 videos. A group with no videos gives
                 // groupsCount 0 and no pages.
                 val groupsCount = ceil(videosCount / Limits.PLAYLIST)
                 val videosInGroup = videosCount/groupsCount
                 val groupSize = (ceil(videosInGroup/10.0)*10).toInt()
                 for (i in 0 until groupsCount.toInt()) {
                     val videosOffset = i * groupSize
                     val videosEnd = min((i + 1) * groupSize, group.videosCount)
                     val videosInGroupCount = min(groupSize, group.videosCount - videosOffset)
                     // A group that fits on one page keeps just its name. Otherwise the 1-based
                     // range is added, such as "видео с 41 по 73".
                     val title =
                             if (groupsCount == 1.0) "" else "видео с ${videosOffset + 1} по $videosEnd"

                     // Each page carries its group's id and priority, so all pages of one group
                     // share one id.
                     val cgroup:CGroup = CGroup(
                             group.id,
                             videosOffset,
                             videosEnd,
                             videosInGroupCount,
                             group.priority,
                             "${group.name}  ${title}"
                     )

                     // Pages start with no videos; onStart loads the video's page, checkNavEnabled
                     // and nextVideo/prevVideo its neighbours, through loadProductGroup.
                     cgroup.videos = listOf()
                     groups += cgroup
                 }



             }

         } else {
             if (product.videosCount > 1) {
                 val groupsCount =
                         ceil(product.videosCount.toDouble() / Limits.PLAYLIST).toInt()
                 // This is the same paging done in whole numbers: 120 videos with a limit of 50
                 // give 3 pages of 40.
                 val videosInGroup =
                         (ceil(product.videosCount.toDouble() / groupsCount/10)*10).toInt()
                 for (i in 0 until groupsCount) {
                     val videosOffset = i * videosInGroup
                     val videosEnd = min(
                             (i + 1) * videosInGroup,
                             product.videosCount
                     )
                     val videosInGroupCount =
                             min(
                                     videosInGroup,
                                     product.videosCount - videosOffset
                             )
                     val title =
                             if (groupsCount == 1) "все видео" else "видео с ${videosOffset + 1} по $videosEnd"
                     // Pages of a product without groups get id 0 and priority 1.
                     val cgroup: CGroup = CGroup(
                             0,
                             videosOffset,
                             videosEnd,
                             videosInGroupCount,
                             1,
                             title
                     )
                     cgroup.videos = listOf()
                     groups +=cgroup
                 }
             }
         }
        // Pages of one group share its id, so this finds that group's first page rather than the
        // page holding the video. When no page matches, page 0 is used.
        groupIndex = groups.indexOfFirst { group -> group.id==video.groupId}
        if (groupIndex==-1) groupIndex = 0
        super.onStart()
        // The video's page is loaded before the buttons are set from it. Without pages (one
        // video) the buttons stay disabled.
        if (player != null && groups.isNotEmpty()) {
            ApiDataClient.loadProductGroup(product, groups[groupIndex]) {
                // The page's videos replace the stored ones (a kept offset too), so the video is
                // read again to be found on its page.
                runOnUiThread {
                    video = DataStackProvider.videoBox.get(video.id)
                    checkNavEnabled()
                }
            }
        }
    }

    override fun onPause() {

        // Destroying the handler here pairs with register in onResume, so roll handling follows
        // the activity's foreground time.
        rotationHandler?.destroy()

        player?.player?.let { player ->
            video.offset = player.video.offset.toLong()
            DataStackProvider.videoBox.put(video)
        }


        super.onPause()
    }

    override fun onResume() {

        rotationHandler?.register()




        super.onResume()
    }

    /**
     * Sets both buttons for the current video and moves groupIndex across a page edge, loading
     * that page when it has no videos yet. With a 40-video page and the video at index 39, next is
     * disabled because 39 < 39 is false. groupIndex then moves on, and since the video is absent
     * from the new page, -1 < 39 enables next again.
     */
    private fun checkNavEnabled() {

        var group = groups[groupIndex]

        player!!.setNextEnabled(group.videos.indexOf(video) < group.videos.size - 1)
        if (groupIndex<groups.size-1) {
            // An empty page (not loaded yet, as the one nextVideo has just moved to may be) has no
            // last video, so groupIndex stays.
            if( group.videos.isNotEmpty() && group.videos.indexOf(video) ==  group.videos.size-1) {
                groupIndex ++
                group = groups[groupIndex]
                if (group.videos.size==0) {
                    // The callback sets next from the newly loaded page; until it runs, the
                    // setting above stays.
                    ApiDataClient.loadProductGroup(product,group) {
                        player!!.setNextEnabled(group.videos.indexOf(video) < group.videos.size - 1)
                    }
                } else {
                    player!!.setNextEnabled(group.videos.indexOf(video) < group.videos.size - 1)
                }
            }
        }
        // Previous is enabled for every video after the first in product.videos, whatever page it
        // is on.
        player!!.setPrevEnabled(product.videos.indexOfId(video.id) > 0)
        if (groupIndex>0) {
            // group may already be the page moved to above. There the video is absent, indexOf
            // gives -1, and no step back is made.
            if( group.videos.indexOf(video) ==  0) {
                groupIndex--
                group = groups[groupIndex]
                if (group.videos.size==0) {
                    ApiDataClient.loadProductGroup(product,group) {
                        player!!.setPrevEnabled(product.videos.indexOfId(video.id) > 0)
                    }
                } else {
                    player!!.setPrevEnabled(product.videos.indexOfId(video.id) > 0)
                }
            }
        }
    }

    override fun enterFullscreen(offset: Int) {
    }

    /**
     * The offset is stored on the video because no offset extra is sent here, unlike the roll
     * path, so it reaches the product screen only through videoBox.
     */
    override fun exitFullscreen(offset: Int) {
        val intent = Intent(this, ProductActivity::class.java)

         video.offset = offset.toLong()
         DataStackProvider.videoBox.put(video)
        intent.putExtra("id", product.id)
        intent.putExtra("videoId", video.id)

         startActivity(intent)

    }

    /**
     * Sends videoId 0 rather than the current video's id, and stores no offset.
     */
    override fun exit() {
        val intent = Intent(this, ProductActivity::class.java)

        intent.putExtra("id", product.id)
        intent.putExtra("videoId", 0)

        startActivity(intent)
    }


    /**
     * Expects a video after the current one in product.videos. The player switches to it by
     * contentId. Previous is enabled because a video now comes before it, and next is first judged
     * within the page.
     */
    override fun nextVideo() {
        var group = groups[groupIndex]
        var videos = group.videos
        video = product.videos[product.videos.indexOfId(video.id) + 1 ]
        // checkNavEnabled moves groupIndex back a page on a page's first video; a step on into the
        // page after it brings groupIndex to the video's page again.
        if (groupIndex < groups.size - 1 && groups[groupIndex + 1].videos.indexOf(video) >= 0) {
            groupIndex++
            group = groups[groupIndex]
            videos = group.videos
        }
        player!!.player.setVideoId(video.contentId.toString())
        player!!.setNextEnabled(videos.indexOf(video) < videos.size - 1)
        player!!.setPrevEnabled(true)
        if (groupIndex<groups.size-1) {
            // This repeats the forward step of checkNavEnabled. When it happens here,
            // checkNavEnabled then finds the video absent from the new page and makes no second
            // step.
            if( videos.isNotEmpty() && videos.indexOf(video) ==  group.videos.size-1) {
                groupIndex ++
                group = groups[groupIndex]
                if (group.videos.size==0) {
                    ApiDataClient.loadProductGroup(product,group) {
                        player!!.setNextEnabled(group.videos.indexOf(video) < group.videos.size - 1)
                    }
                } else {
                    player!!.setNextEnabled(group.videos.indexOf(video) < group.videos.size - 1)
                }
            }
        }
        checkNavEnabled()

    }

    /**
     * Expects a video before the current one in product.videos. The page test below uses the page
     * held before the switch, so groupIndex steps back only when the new video is that page's
     * first.
     */
    override fun prevVideo() {

        var group = groups[groupIndex]

        video= product.videos[product.videos.indexOfId(video.id) - 1]
        player!!.player.setVideoId(video.contentId.toString())
        player!!.setPrevEnabled(product.videos.indexOfId(video.id)>0)
        player!!.setNextEnabled(true)
        if (groupIndex>0) {
            if( group.videos.indexOf(video) ==  0) {
                groupIndex--
                group = groups[groupIndex]
                if (group.videos.size==0) {
                    ApiDataClient.loadProductGroup(product,group) {
                        player!!.setPrevEnabled(group.videos.indexOf(video) > 0)
                    }
                } else {
                    player!!.setPrevEnabled(group.videos.indexOf(video) > 0)
                }
            }
        }
        // checkNavEnabled runs last, so both buttons are set again from the new position, with
        // previous judged across the whole product. A page load started above may still set
        // previous later from its callback.
        checkNavEnabled()
    }

}
