/*
 * Tests the app's network layer against a local MockWebServer, whose root becomes RetrofitClient's
 * base URL before each test. Responses are queued as a code/message/data envelope. launch starts
 * MainActivity, waits for its config request and lets the reply reach the main thread, while the
 * feedback test calls ZSDCGJRemoteDataSource directly and checks the ResultData it returns.
 */
package com.rs.palmbattery.butler

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.rs.palmbattery.butler.bean.ZSDCGJFeedbackBean
import com.rs.palmbattery.butler.bean.base.ResultData
import com.rs.palmbattery.butler.dialog.ZSDCGJNewVersionDialog
import com.rs.palmbattery.butler.net.RetrofitClient
import com.rs.palmbattery.butler.repository.datasource.ZSDCGJRemoteDataSource
import com.rs.palmbattery.butler.ui.MainActivity
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UpdateTest {

    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        RetrofitClient.baseUrl = server.url("/").toString()
    }

    @After
    fun tearDown() {
        server.shutdown()
        stopKoin()
    }

    private fun answer(code: Int, message: String, data: String) =
        server.enqueue(MockResponse().setBody("""{"code":$code,"message":"$message","data":$data}"""))

    /**
     * configValue is itself a JSON string holding versionId, versionBody and downloadUrl, so its
     * quotes are escaped inside the outer body.
     */
    private fun update(status: Int, versionId: String) = answer(200, "ok",
        """{"status":$status,"configValue":"{\"versionId\":\"$versionId\",\"versionBody\":\"notes\",\"downloadUrl\":\"http://127.0.0.1/a.apk\"}"}""")

    /** Launches the app and waits until the home tab's update check is answered. */
    private fun launch(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Blocks until the activity's request arrives, so the assertions run only after
        // MainActivity has asked for the version info.
        val request = server.takeRequest()
        assertEquals("/api/config", request.path)
        assertTrue(request.body.readUtf8().contains("\"configKey\":\"version_message_info\""))
        // The reply arrives on another thread, so twenty rounds of a 50 ms sleep followed by a
        // looper drain give it about one second to post its result.
        repeat(20) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return activity
    }

    @Test
    fun homeOffersOnlyANewerVersion() {
        update(1, "1.0.0")
        launch()
        update(0, "9.9.9")
        launch()
        // Status 1 with 1.0.0 and status 0 with 9.9.9 both leave no dialog; only the next case,
        // status 1 with 1.0.10, shows one.
        assertEquals(null, ShadowDialog.getLatestDialog())

        update(1, "1.0.10")
        val activity = launch()
        val dialog = ShadowDialog.getLatestDialog() as ZSDCGJNewVersionDialog
        assertTrue(dialog.isShowing)
        assertEquals("notes", dialog.findViewById<TextView>(R.id.tv_content).text.toString())
        dialog.findViewById<TextView>(R.id.tv_update).performClick()
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("http://127.0.0.1/a.apk", view.dataString)
    }

    @Test
    fun remoteAnswersBecomeResultData() = runBlocking {
        val source = ZSDCGJRemoteDataSource()
        answer(200, "ok", "\"received\"")
        assertEquals(ResultData.Success("received"), source.feedback(ZSDCGJFeedbackBean("很好用", "qq")))
        assertTrue(server.takeRequest().body.readUtf8().contains("很好用"))

        // A non-200 code becomes a ResultData.Error whose exception message ends with the server's
        // message.
        answer(400, "feedback is empty", "null")
        val error = source.feedback(ZSDCGJFeedbackBean("", "")) as ResultData.Error
        assertTrue(error.exception.message!!.endsWith("feedback is empty"))

        // With the server gone the call cannot connect, and the data source still returns an Error
        // instead of throwing.
        server.shutdown()
        assertTrue(source.feedback(ZSDCGJFeedbackBean("x", "")) is ResultData.Error)
    }
}
