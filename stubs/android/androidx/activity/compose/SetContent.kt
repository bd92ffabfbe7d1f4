// Stand-in for androidx.activity.compose.setContent (an Android AAR that no registry here serves):
// the content runs in a Compose ImageComposeScene on Dispatchers.Main (the main looper), sized from
// the display, with LocalContext, LocalView and LocalLifecycleOwner provided. The functions after it
// let tests and the start command see and touch that screen: nodes by text, click, type, scroll,
// and the screen as a PNG. Compose for the JVM runs its delayed layout callbacks on the AWT event
// thread; here, as on Android, they run on the main thread, so only one thread touches the scene.
package androidx.activity.compose

import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.Density
import androidx.lifecycle.compose.LocalLifecycleOwner
import java.awt.AWTEvent
import java.awt.EventQueue
import java.awt.Toolkit
import java.awt.event.InvocationEvent
import kotlinx.coroutines.Dispatchers
import org.jetbrains.skia.EncodedImageFormat

/** AWT's event queue, running what is posted to it on the main looper instead of the AWT thread. */
private object MainLooperEventQueue : EventQueue() {
    override fun postEvent(event: AWTEvent) {
        if (event is InvocationEvent) Handler(Looper.getMainLooper()).post(event::dispatch) else super.postEvent(event)
    }
}

fun ComponentActivity.setContent(content: @Composable () -> Unit) {
    val metrics = resources.displayMetrics
    val awtQueue = Toolkit.getDefaultToolkit().systemEventQueue
    if (awtQueue !== MainLooperEventQueue) awtQueue.push(MainLooperEventQueue)
    composeScene?.close()
    composeScene = ImageComposeScene(
        width = metrics.widthPixels,
        height = metrics.heightPixels,
        density = Density(metrics.density),
        coroutineContext = Dispatchers.Main,
    ) {
        CompositionLocalProvider(
            LocalContext provides this,
            LocalView provides window.decorView,
            LocalLifecycleOwner provides this,
        ) {
            content()
        }
    }
}

private var frameTimeNanos = 0L
private var eventTimeMillis = 0L

/** Recomposes and draws until nothing is pending, and returns the last frame. */
fun ComponentActivity.renderScreen(): org.jetbrains.skia.Image {
    val scene = checkNotNull(composeScene) { "setContent was not called" }
    var image = scene.render(frameTimeNanos)
    var frames = 0
    while (scene.hasInvalidations() && frames++ < 20) {
        frameTimeNanos += 16_000_000L
        image = scene.render(frameTimeNanos)
    }
    frameTimeNanos += 16_000_000L
    return image
}

fun ComponentActivity.screenPng(): ByteArray =
    checkNotNull(renderScreen().encodeToData(EncodedImageFormat.PNG)).bytes

/** Every node of the merged semantics tree, parents before children. */
fun ComponentActivity.screenNodes(): List<SemanticsNode> {
    val nodes = mutableListOf<SemanticsNode>()
    fun walk(node: SemanticsNode) {
        nodes += node
        node.children.forEach(::walk)
    }
    checkNotNull(composeScene).semanticsOwners.forEach { walk(it.rootSemanticsNode) }
    return nodes
}

/** The node's texts and the value of an editable field, joined by new lines. */
val SemanticsNode.text: String
    get() = (config.getOrNull(SemanticsProperties.Text).orEmpty() +
        listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)))
        .joinToString("\n", transform = AnnotatedString::text)

/** All texts on the screen, one node a line. */
fun ComponentActivity.screenText(): String =
    screenNodes().map { it.text }.filter { it.isNotBlank() }.joinToString("\n")

fun ComponentActivity.findNode(text: String): SemanticsNode? =
    screenNodes().firstOrNull { it.text.contains(text) && SemanticsActions.OnClick in it.config }
        ?: screenNodes().lastOrNull { it.text.contains(text) }

/** Presses and releases a finger at the centre of the node that shows text; false when none does. */
fun ComponentActivity.click(text: String): Boolean {
    renderScreen()
    val node = findNode(text) ?: return false
    val scene = checkNotNull(composeScene)
    val center = node.boundsInRoot.center
    if (!node.boundsInRoot.isEmpty && center.x < scene.constraints.maxWidth && center.y < scene.constraints.maxHeight) {
        tapAt(center)
    } else {
        // Off the screen (say a tab past the edge of a scrolling row): as a person would scroll it
        // into view and tap it, run its click action.
        node.config[SemanticsActions.OnClick].action?.invoke()
        renderScreen()
    }
    return true
}

fun ComponentActivity.tapAt(position: Offset) {
    val scene = checkNotNull(composeScene)
    scene.sendPointerEvent(PointerEventType.Press, position, type = PointerType.Touch, timeMillis = ++eventTimeMillis)
    scene.sendPointerEvent(PointerEventType.Release, position, type = PointerType.Touch, timeMillis = ++eventTimeMillis)
    renderScreen()
}

/** Replaces the value of the editable field whose label contains label; false when none does. */
fun ComponentActivity.enterText(label: String, value: String): Boolean {
    renderScreen()
    val field = screenNodes().firstOrNull {
        SemanticsActions.SetText in it.config && it.text.contains(label)
    } ?: return false
    field.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(value))
    renderScreen()
    return true
}

/** Scrolls every scrollable container by dy pixels. */
fun ComponentActivity.scrollBy(dy: Float) {
    renderScreen()
    screenNodes().filter { SemanticsActions.ScrollBy in it.config }
        .forEach { it.config[SemanticsActions.ScrollBy].action?.invoke(0f, dy) }
    renderScreen()
}
