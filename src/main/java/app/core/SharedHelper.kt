/*
 * Packs many unrelated roles into one class: an integer `variant` tag and four untyped slots,
 * `primary` to `quaternary`, whose meaning depends on which constructor filled them. The roles are
 * an emoji codepoint index, an AES-GCM storage cipher whose key lives in shared preferences, an
 * actor setup and a one-time store initialiser, a serializer registry, a text-bubble bitmap
 * renderer, and an action-mode callback adapter. It also serves as a secure-storage migration
 * callback, a fragment store, AEAD parameter and key builders, a Firebase background-message
 * executor and dependency-injection factories. Each method casts the slots back to the types its
 * own role put there. A method called on an instance built by another constructor therefore fails
 * with a ClassCastException or finds null where it expects state. The only shared global state is
 * the lazily created companion instance.
 */
package app.core

import actionmode.ActionModeWrapper
import actionmode.SupportActionMode
import actionmode.SupportActionModeCallback
import actors.MessageConsumer
import aead.AeadVariant
import aead.AesGcmParameters
import aead.CtrHmacAeadKey
import aead.CtrHmacAeadParameters
import aead.EaxParameters
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcel
import android.text.SpannableString
import android.text.style.LocaleSpan
import android.text.style.TtsSpan
import android.text.style.URLSpan
import android.util.Base64
import android.util.Log
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentManagerViewModel
import androidx.fragment.app.FragmentStateManager
import androidx.lifecycle.TripleHolder
import app.tasks.AesSivKeyManager
import appcontext.ContextCache
import arraymap.SmallArrayMap
import background.LatchResult
import backend.BackendPayload
import bubble.BubbleBackground
import bytes.ImmutableBytes as ByteSequence
import channel.ChannelSpec
import channels.CompletionHandler as ReplyResult
import channel.RequestContext
import channelsupport.ChannelFactory as Channels
import checks.Checks
import cipher.StorageCipher
import com.google.firebase.messaging.RemoteMessage
import com.google.maps.android.ui.RotationLayout
import com.zaldavia.user_app.R
import completion.CompletionCallback
import coroutinecontext.ExecutionContext
import emojimeta.EmojiMetadataList
import emojitext.EmojiNode
import emojitext.EmojiRasterizer
import firebaseapp.AppHandle
import flatbuffer.EmojiMetadataItem
import holders.ValueHolder
import io.flutter.embedding.engine.FlutterJNI
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService
import io.flutter.view.LocaleStringAttribute
import io.flutter.view.StringAttribute
import java.io.File
import java.net.URL
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.AbstractMap
import java.util.ArrayDeque
import java.util.Collections
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import jobs.CompletionSignal
import jobs.IncompleteState
import jobs.JobBase
import jobs.JobHandle
import jobs.JobKey
import jobs.JobScope
import mac.AesSivParameters
import mac.HmacHashType
import mac.HmacVariant
import maps.ArgumentMap
import menuitem.InternalMenuItem
import menuwrap.InternalMenu
import menuwrap.WrappedMenu
import menuwrap.WrappedMenuItem
import messageutils.MessageConverter
import channels.MethodCallHandler as CallHandler
import channels.CompletionHandler as CallResult
import platform.PlatformChannel as Channel
import channels.MethodCall
import sdk.SdkService
import securestorage.PreferencesMigrationCallback
import securestorage.SecureStorage
import securestorage.StorageConfig
import serialization.DecoderIndex
import serialization.KeyDecoder
import internal.ProtoKeySerialization as KeyRecord
import internal.OutputPrefixes
import serialization.ParamsDecoder
import internal.ProtoParametersSerialization as ParamsRecord
import serialization.RegistrySnapshot
import services.StartOptions
import sessions.LifecycleServiceBinder
import sessions.SessionsComponent
import sessionsettings.SessionSettings
import store.ActorCompletionHandler
import store.FileCoordinator
import store.InitTasksBlock
import datastore.DataStoreImpl as StoreImpl
import datastore.State as StoreState
import kotlinx.coroutines.sync.Mutex as SuspendMutex
import transport.TransportStore

/**
 * Implements several callback and factory interfaces at once. Each override works only on an
 * instance whose slots were filled by the matching constructor: cipher overrides need the key and
 * cipher, action-mode overrides need the wrapped callback, and migration overrides need the
 * storage and request context.
 */
class SharedHelper : inject.Factory, SupportActionModeCallback, PreferencesMigrationCallback, StorageCipher,
    CallHandler, sessiondi.Factory {

    /**
     * Set once by every constructor and never changed afterwards. It picks a branch only in
     * setKeySize, useDefaultTagSize and get. Every other method ignores it and relies on the slot
     * contents alone.
     */
    val variant: Int

    /**
     * The first untyped slot. Among other things it holds the preferences name for the cipher
     * role, the wrapped ActionMode.Callback, the added-fragment list, the key size for parameter
     * builders and the mutex for the store initialiser.
     */
    var primary: Any? = null

    /**
     * The second untyped slot. Roles use it for the inflated bubble container, the active-fragment
     * map, the Cipher instance, the IV or tag size, or a lazily cached permission result.
     */
    var secondary: Any? = null

    /**
     * The third untyped slot. It holds, for example, the emoji lookup tree, the SecureRandom used
     * for IVs, the results-bundle map, the action-mode wrapper list, or a cached permission
     * result.
     */
    var tertiary: Any? = null

    /**
     * The fourth untyped slot. Depending on the role it holds the typeface, the AES key, the
     * bubble text view, a store, the secure storage object or an optional key ID. Several methods
     * treat a null value here as "feature not configured".
     */
    var quaternary: Any? = null

    // Reads the emoji metadata list and indexes every entry by its codepoints.
    constructor(typeface: Typeface, metadataList: EmojiMetadataList) {
        // Builds the emoji index: `secondary` gets a char array of emoji ids and `tertiary` gets a
        // lookup tree filled from each entry's codepoints.
        this.variant = 22
        this.quaternary = typeface
        this.primary = metadataList
        this.tertiary = EmojiNode(1024)
        // Reads the list field in flatbuffer style. A zero field offset means the field is absent
        // and the length becomes 0; otherwise the int at the field position is a relative offset
        // to the vector, and the first int of the vector is its element count.
        val listOffset: Int = metadataList.fieldOffset(6)
        val listLength: Int
        if (listOffset != 0) {
            val fieldPosition: Int = listOffset + metadataList.bufferPosition
            // The vector position is the field position plus the stored relative offset. For
            // example, a field at 40 that holds 12 puts the vector at 52, and the count is the int
            // at 52.
            val vectorPosition: Int = (metadataList.buffer as ByteBuffer).getInt(fieldPosition) + fieldPosition
            listLength = (metadataList.buffer as ByteBuffer).getInt(vectorPosition)
        } else {
            listLength = 0
        }
        // two chars per emoji id
        this.secondary = CharArray(listLength * 2)
        // Reads the same vector count again. The loop bound therefore equals the array length
        // divided by two, so every `index * 2` slot written below lies inside the array.
        val countOffset: Int = metadataList.fieldOffset(6)
        val count: Int
        if (countOffset != 0) {
            val fieldPosition: Int = countOffset + metadataList.bufferPosition
            val vectorPosition: Int = (metadataList.buffer as ByteBuffer).getInt(fieldPosition) + fieldPosition
            count = (metadataList.buffer as ByteBuffer).getInt(vectorPosition)
        } else {
            count = 0
        }
        for (index in 0 until count) {
            // Each rasterizer views one list entry by index. metadataItem() is called separately
            // for the id field and for the codepoint field.
            val rasterizer = EmojiRasterizer(this, index)
            val idItem: EmojiMetadataItem = rasterizer.metadataItem()
            val idOffset: Int = idItem.fieldOffset(4)
            // Character.toChars writes one char for a BMP id and two for a supplementary id, which
            // is why each entry reserves two chars. For example, 0x1F600 fills both slots with a
            // surrogate pair, while 0x263A fills only the first and leaves the second at zero. An
            // entry with no id field writes 0.
            Character.toChars(
                if (idOffset != 0) (idItem.buffer as ByteBuffer).getInt(idOffset + idItem.bufferPosition) else 0,
                this.secondary as CharArray,
                index * 2
            )
            val lengthItem: EmojiMetadataItem = rasterizer.metadataItem()
            // Field 16 is a vector of codepoints; only its element count is read here, in the same
            // way as the list length above.
            val lengthOffset: Int = lengthItem.fieldOffset(16)
            val codepointsLength: Int
            if (lengthOffset != 0) {
                val fieldPosition: Int = lengthOffset + lengthItem.bufferPosition
                val vectorPosition: Int = (lengthItem.buffer as ByteBuffer).getInt(fieldPosition) + fieldPosition
                codepointsLength = (lengthItem.buffer as ByteBuffer).getInt(vectorPosition)
            } else {
                codepointsLength = 0
            }
            // An entry with no codepoints cannot be placed in the lookup tree. failArgument is
            // called with the message, and the throw that follows makes sure construction goes no
            // further.
            if (!(codepointsLength > 0)) {
                Checks.failArgument("invalid metadata codepoint length")
                throw NullPointerException()
            }
            val node: EmojiNode = this.tertiary as EmojiNode
            val nodeItem: EmojiMetadataItem = rasterizer.metadataItem()
            val nodeOffset: Int = nodeItem.fieldOffset(16)
            val nodeLength: Int
            if (nodeOffset != 0) {
                val fieldPosition: Int = nodeOffset + nodeItem.bufferPosition
                val vectorPosition: Int = (nodeItem.buffer as ByteBuffer).getInt(fieldPosition) + fieldPosition
                nodeLength = (nodeItem.buffer as ByteBuffer).getInt(vectorPosition)
            } else {
                nodeLength = 0
            }
            // Inserts the entry into the tree over the inclusive codepoint range 0 to length minus
            // 1. For example, an entry with 3 codepoints is inserted with 0 and 2.
            node.put(rasterizer, 0, nodeLength - 1)
        }
    }

    /**
     * Stores the four slot values exactly as given. get() uses this constructor to build a
     * variant-9 instance from provider outputs.
     */
    constructor(
        primary: Any?,
        secondary: Any?,
        tertiary: Any?,
        quaternary: Any?,
        variant: Int
    ) {
        this.variant = variant
        this.primary = primary
        this.secondary = secondary
        this.tertiary = tertiary
        this.quaternary = quaternary
    }

    @Throws(
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    /**
     * Loads or creates the AES key used by encrypt and decrypt. The raw key is stored in
     * preferences only in wrapped form, passed through `keyCipher` (the supplied cipher; without
     * one there is no wrapping key, and a NullCipher stores the key as it is).
     */
    constructor(
        context: Context,
        cipher: Cipher?,
        options: StorageConfig
    ) {
        this.variant = 20
        // The preferences name is kept in `primary` so that clearPreferences later opens the same
        // preferences file.
        val preferencesName: String = options.preferencesName()
        this.primary = preferencesName
        val random: SecureRandom = SecureRandom()
        // Kept in `tertiary` so that encrypt draws a fresh IV from the same generator on each
        // call.
        this.tertiary = random
        val keyCipher: Cipher = cipher ?: javax.crypto.NullCipher()
        val preferences: SharedPreferences =
            context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
        // Looks up the stored, base64-encoded, wrapped AES key under a fixed preference name.
        // clearPreferences removes that same entry.
        val storedKey: String? = preferences
            .getString("BVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK", null)
        val keySpec: SecretKeySpec
        if (storedKey != null) {
            // Unwraps the stored key with `keyCipher`. Any failure, such as a wrong wrapping key
            // or bad padding, propagates out of the constructor, and no new key is generated in
            // that case.
            val keyBytes: ByteArray = keyCipher.doFinal(Base64.decode(storedKey, Base64.DEFAULT))
            keySpec = SecretKeySpec(keyBytes, "AES")
        } else {
            // A new key is 32 random bytes, which is AES-256. It is wrapped and saved so that
            // later instances load the same key.
            val keyBytes: ByteArray = ByteArray(32)
            random.nextBytes(keyBytes)
            keySpec = SecretKeySpec(keyBytes, "AES")
            val encryptedKey: ByteArray = keyCipher.doFinal(keyBytes)
            val editor: SharedPreferences.Editor = preferences.edit()
            editor.putString(
                "BVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK",
                Base64.encodeToString(encryptedKey, Base64.DEFAULT)
            )
            // apply() writes asynchronously. The new key is usable in memory at once, even before
            // the preference write has reached storage.
            editor.apply()
        }
        this.quaternary = keySpec
        // One Cipher object is kept and re-initialised by every encrypt and decrypt call, with the
        // key held in `quaternary`.
        this.secondary = Cipher.getInstance("AES/GCM/NoPadding")
    }

    constructor(scope: JobScope, onComplete: CompletionCallback, consumer: MessageConsumer) {
        this.variant = 14
        this.primary = scope
        this.secondary = consumer
        // `tertiary` gets a channel created with capacity Int.MAX_VALUE; the other arguments are
        // passed as they are. `quaternary` gets a ValueHolder built from 27.
        this.tertiary = Channels.create(Int.MAX_VALUE, null, 6)
        this.quaternary = ValueHolder(27)
        // Only a scope whose context carries a job gets a completion handler. When that job
        // completes, ActorCompletionHandler receives onComplete and this instance; a scope without
        // a job registers nothing.
        val job: JobHandle? = scope.scopeContext().elementFor(JobKey.INSTANCE) as JobHandle?
        if (job != null) {
            job.invokeOnCompletion(ActorCompletionHandler(onComplete, this, 1))
        }
    }

    constructor(snapshot: RegistrySnapshot) {
        this.variant = 4
        // Copies each snapshot map into a new HashMap. registerParser and registerSerializer then
        // add to these copies and leave the snapshot's maps unchanged.
        this.primary = HashMap(snapshot.keyEncoders)
        this.secondary = HashMap(snapshot.keyDecoders)
        this.tertiary = HashMap(snapshot.paramsEncoders)
        this.quaternary = HashMap(snapshot.paramsDecoders)
    }

    constructor(context: Context) {
        this.variant = 15
        this.primary = context
        val background: BubbleBackground = BubbleBackground(context)
        // Inflates the bubble layout without a parent. Its first child must be a RotationLayout,
        // and the text view is looked up inside that child.
        val container: ViewGroup = LayoutInflater.from(context)
            .inflate(R.layout.amu_text_bubble, null) as ViewGroup
        this.secondary = container
        val rotationLayout: View = container.getChildAt(0) as RotationLayout
        this.tertiary = rotationLayout
        this.quaternary = rotationLayout.findViewById<View>(R.id.amu_text) as TextView?
        background.color = -1
        // Must run after `secondary` is assigned, because setViewBackground reads the container
        // from that slot.
        setViewBackground(background)
        val textView: TextView? = this.quaternary as TextView?
        if (textView != null) {
            textView.setTextAppearance(context, R.style.amu_Bubble_TextAppearance_Dark)
        }
    }

    constructor(variant: Int, secondary: Boolean) {
        // Leaves every slot null. The permission checks below therefore start with no cached
        // answer and compute one on first use.
        this.variant = variant
    }

    constructor(variant: Int) {
        this.variant = variant
        // The variant picks the slot layout. Variant 2 is the fragment store: added list, active
        // map and results-bundle map. Variant 4 is an empty serializer registry, and 21 holds two
        // flags for the background executor. Any other value, including the 0 used by getInstance,
        // gets an ArrayDeque in `quaternary`.
        when (variant) {
            1 -> {
                val service: SdkService = SdkService(1)
                val startOptions: StartOptions = StartOptions(1)
                this.primary = HashSet<Any?>()
                this.secondary = service
                this.tertiary = startOptions
            }
            2 -> {
                // For variant 2, `quaternary` stays null. removeActiveFragment casts it to
                // FragmentManagerViewModel for retained fragments, so it must be assigned before
                // such a fragment is removed.
                this.primary = ArrayList<Any?>()
                this.secondary = HashMap<Any?, Any?>()
                this.tertiary = HashMap<Any?, Any?>()
            }
            4 -> {
                this.primary = HashMap<Any?, Any?>()
                this.secondary = HashMap<Any?, Any?>()
                this.tertiary = HashMap<Any?, Any?>()
                this.quaternary = HashMap<Any?, Any?>()
            }
            21 -> {
                // `primary` becomes true once the background Dart side reports it is initialised,
                // as handled in onMethodCall.
                this.primary = AtomicBoolean(false)
                this.secondary = AtomicBoolean(false)
            }
            else -> {
                this.primary = null
                this.secondary = null
                this.tertiary = null
                this.quaternary = ArrayDeque<Any?>()
            }
        }
    }

    constructor(context: Context, secondary: ActionMode.Callback) {
        this.variant = 12
        this.secondary = context
        this.primary = secondary
        // Wrappers are cached per support action mode, and wrapped menus per framework menu. This
        // lets repeated callbacks for the same mode or menu reuse the same wrapper objects.
        this.tertiary = ArrayList<ActionModeWrapper?>()
        this.quaternary = SmallArrayMap<Menu, Menu>(0)
    }

    constructor(store: StoreImpl, initTasks: List<*>) {
        this.variant = 13
        this.quaternary = store
        this.primary = SuspendMutex()
        // Starts as an incomplete signal with no parent job. runIfNeeded checks its state and
        // completes it after the first successful doRun.
        val completion: JobBase = CompletionSignal(true)
        completion.attachParent(null)
        this.secondary = completion
        // Copies the init tasks into a new list. doRun decides between running tasks and reading
        // state according to whether this list is empty.
        this.tertiary = (initTasks as Iterable<*>).toList()
    }

    constructor(url: URL, payload: BackendPayload, apiKey: String?, name: String?) {
        this.variant = 3
        this.secondary = url
        this.tertiary = payload
        this.quaternary = apiKey
        this.primary = name
    }

    constructor(name: String?, values: Array<String>?, description: String?, spec: ChannelSpec?) {
        this.variant = 11
        this.primary = name
        this.secondary = values
        this.quaternary = description
        this.tertiary = spec
    }

    constructor(
        storage: SecureStorage,
        requestContext: RequestContext,
        callback: PreferencesMigrationCallback,
        algorithmChange: String?
    ) {
        this.variant = 16
        this.quaternary = storage
        this.secondary = requestContext
        this.tertiary = callback
        // The algorithm-change description appears only in the error message built by onError.
        this.primary = algorithmChange
    }

    fun hasWakeLockPermission(context: Context): Boolean {
        // Checks the permission once and caches the result in `secondary`. Later calls return the
        // cached answer, so a change after the first check is not seen. 0 is
        // PackageManager.PERMISSION_GRANTED.
        if (this.secondary as Boolean? == null) {
            this.secondary = context.checkCallingOrSelfPermission("android.permission.WAKE_LOCK") == 0
        }
        // Logs only when the permission is missing and debug logging is enabled for the tag. The
        // result is returned in either case.
        if (!(this.secondary as Boolean) && Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
            Log.d(
                "FirebaseMessaging",
                "Missing Permission: android.permission.WAKE_LOCK this should normally be included by the manifest merger, but may needed to be manually added to your manifest"
            )
        }
        return this.secondary as Boolean
    }

    fun logFormatted(template: String, vararg secondary: Any?) {
        // Formatting always happens, using Locale.US so that numbers keep ASCII digits. A template
        // that does not match its arguments throws even when nothing is logged.
        val message: String = String
            .format(Locale.US, template, *secondary)
        // A null `quaternary` silently drops the message.
        if (this.quaternary != null) {
            FlutterJNI.log(message)
        }
    }

    fun addActiveFragment(fragmentStateManager: FragmentStateManager) {
        val fragment: Fragment = fragmentStateManager.mFragment
        val who: String = fragment.mWho
        val active: HashMap<String, FragmentStateManager?> =
            this.secondary as HashMap<String, FragmentStateManager?>
        // The first state manager registered under a fragment's `mWho` wins. Adding a different
        // manager for the same id is ignored without any log.
        if (active.get(who) != null) {
            return
        }
        active.put(fragment.mWho, fragmentStateManager)
        if (FragmentManager.isLoggingEnabled(Log.VERBOSE)) {
            Log.v("FragmentManager", "Added fragment to active set $fragment")
        }
    }

    fun renderTextToBitmap(text: String): Bitmap {
        val textView: TextView? = this.quaternary as TextView?
        if (textView != null) {
            textView.setText(text)
        }
        // A zero-size UNSPECIFIED spec lets the bubble take its natural size for the current text.
        val measureSpec: Int = View.MeasureSpec
            .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val container: ViewGroup = this.secondary as ViewGroup
        container.measure(measureSpec, measureSpec)
        val measuredWidth: Int = container.getMeasuredWidth()
        val measuredHeight: Int = container.getMeasuredHeight()
        // Layout must follow measure so that the children get positions before drawing. The
        // container is laid out at the origin at exactly its measured size.
        container.layout(0, 0, measuredWidth, measuredHeight)
        // If the bubble measures to zero width or height, Bitmap.createBitmap throws
        // IllegalArgumentException.
        val bitmap: Bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)
        // Clears the new bitmap to fully transparent, so only the bubble drawing shows and the
        // area around it stays clear.
        bitmap.eraseColor(0)
        container.draw(Canvas(bitmap))
        return bitmap
    }

    fun removeActiveFragment(fragmentStateManager: FragmentStateManager) {
        val active: HashMap<String, FragmentStateManager?> =
            this.secondary as HashMap<String, FragmentStateManager?>
        val fragment: Fragment = fragmentStateManager.mFragment
        // A retained fragment is first dropped from the view model held in `quaternary`, before
        // its active entry is cleared.
        if (fragment.mRetainInstance) {
            (this.quaternary as FragmentManagerViewModel)
                .removeRetainedFragment(fragment)
        }
        // Only the same manager object that was registered clears the entry, checked by identity.
        // The key stays in the map with a null value, so getFragmentsList reports a null
        // placeholder for it.
        if (active.get(fragment.mWho) === fragmentStateManager &&
            active.put(fragment.mWho, null) != null &&
            FragmentManager.isLoggingEnabled(Log.VERBOSE)
        ) {
            Log.v("FragmentManager", "Removed fragment from active set $fragment")
        }
    }

    @Throws(GeneralSecurityException::class)
    fun registerParser(parser: KeyDecoder) {
        // Decoders are keyed by the record class together with the parser's identifier, so parsers
        // for different identifiers never collide.
        val index: DecoderIndex = DecoderIndex(KeyRecord::class.java, parser.identifier)
        val keyDecoders: HashMap<DecoderIndex, KeyDecoder> = this.secondary as HashMap<DecoderIndex, KeyDecoder>
        if (keyDecoders.containsKey(index)) {
            val existing: KeyDecoder = keyDecoders.get(index) as KeyDecoder
            // Equality is checked in both directions, so a re-registration counts as a no-op only
            // when the two parsers agree symmetrically.
            if (existing.equals(parser) && parser.equals(existing)) {
                return
            }
            // A non-equal parser for an existing key goes to failFor with the message, and the
            // registered parser is kept.
            AesSivKeyManager.failFor(index, "Attempt to register non-equal parser for already existing object of type: ")
            return
        }
        keyDecoders.put(index, parser)
    }

    @Throws(GeneralSecurityException::class)
    fun registerSerializer(serializer: ParamsDecoder) {
        // Uses the same scheme as registerParser, keyed by the parameters record class and stored
        // in `quaternary` rather than `secondary`.
        val index: DecoderIndex = DecoderIndex(ParamsRecord::class.java, serializer.identifier)
        val paramsDecoders: HashMap<DecoderIndex, ParamsDecoder> =
            this.quaternary as HashMap<DecoderIndex, ParamsDecoder>
        if (paramsDecoders.containsKey(index)) {
            val existing: ParamsDecoder = paramsDecoders.get(index) as ParamsDecoder
            if (existing.equals(serializer) && serializer.equals(existing)) {
                return
            }
            AesSivKeyManager.failFor(index, "Attempt to register non-equal parser for already existing object of type: ")
            return
        }
        paramsDecoders.put(index, serializer)
    }

    // Runs doRun() at most once; the mutex keeps concurrent callers from running it twice.
    suspend fun runIfNeeded() {
        // Fast path without the lock: once the signal has completed, no caller waits on the mutex
        // again.
        if (JobBase.stateUpdater.get(this.secondary as CompletionSignal) !is IncompleteState) {
            return
        }
        val mutex: SuspendMutex = this.primary as SuspendMutex
        mutex.lock()
        try {
            val completion: CompletionSignal = this.secondary as CompletionSignal
            // Re-checked under the lock because another caller may have finished doRun while this
            // one waited.
            if (JobBase.stateUpdater.get(completion) is IncompleteState) {
                // If doRun throws, the signal stays incomplete and the finally block still
                // unlocks, so a later call retries the run.
                doRun()
                (this.secondary as CompletionSignal).complete(Unit)
            }
        } finally {
            mutex.unlock(null)
        }
    }

    fun setViewBackground(background: Drawable) {
        val container: View = this.secondary as ViewGroup
        container.setBackgroundDrawable(background)
        val padding: Rect = Rect()
        // Copies the drawable's own padding onto the container so that the text sits inside the
        // bubble's frame instead of on its edge.
        background.getPadding(padding)
        container.setPadding(padding.left, padding.top, padding.right, padding.bottom)
    }

    fun useDefaultIvSize() {
        // 12 bytes is the IV size that buildAesGcmParameters and buildAesEaxParameters read from
        // `secondary`.
        this.secondary = 12
    }

    @Throws(GeneralSecurityException::class)
    fun setIvSize(ivSizeInBytes: Int) {
        when (ivSizeInBytes) {
            // Only 12 or 16 bytes are accepted. Any other value, for example 8, throws and leaves
            // the previous size in place.
            12, 16 -> {
                this.secondary = ivSizeInBytes
            }
            else -> {
                throw GeneralSecurityException(
                    String.format(
                        "Invalid IV size in bytes %d; acceptable values have 12 or 16 bytes",
                        ivSizeInBytes
                    )
                )
            }
        }
    }

    @Throws(InvalidAlgorithmParameterException::class)
    fun setKeySize(keySizeInBytes: Int) {
        // Both branches apply the same rule: the size must be 16, 24 or 32 bytes, that is AES-128,
        // AES-192 or AES-256. For example, 20 throws and leaves `primary` unchanged.
        when (variant) {
            18 -> {
                if (keySizeInBytes != 16 && keySizeInBytes != 24 && keySizeInBytes != 32) {
                    throw InvalidAlgorithmParameterException(
                        String.format(
                            "Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported",
                            keySizeInBytes
                        )
                    )
                }
                this.primary = keySizeInBytes
            }
            else -> {
                if (keySizeInBytes != 16 && keySizeInBytes != 24 && keySizeInBytes != 32) {
                    throw InvalidAlgorithmParameterException(
                        String.format(
                            "Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported",
                            keySizeInBytes
                        )
                    )
                }
                this.primary = keySizeInBytes
            }
        }
    }

    /**
     * A non-null bundle replaces the stored one and the previous bundle is returned; a null bundle
     * removes the entry and returns what was removed. For example, putBundle("a", b1) returns
     * null, then putBundle("a", null) returns b1.
     */
    fun putBundle(taskId: String, resultsBundle: Bundle?): Bundle? {
        val bundles: HashMap<String, Bundle> = this.tertiary as HashMap<String, Bundle>
        if (resultsBundle != null) {
            return bundles.put(taskId, resultsBundle)
        }
        return bundles.remove(taskId)
    }

    fun useDefaultTagSize() {
        // Both branches store a 16-byte tag size in `tertiary`, where buildAesGcmParameters and
        // buildAesEaxParameters read it.
        when (variant) {
            18 -> {
                this.tertiary = 16
            }
            else -> {
                this.tertiary = 16
            }
        }
    }

    override fun onSuccess(result: Any?) {
        Log.i("FlutterSecureStorage", "Data migration completed successfully!")
        // Marks the migration complete for the stored request before telling the wrapped callback.
        // The migration result is not passed on; the callback receives null.
        SecureStorage.completeMigration(this.secondary as RequestContext)
        (this.tertiary as PreferencesMigrationCallback).onSuccess(null)
    }

    // Output layout: 12-byte IV followed by the GCM ciphertext.
    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class
    )
    override fun encrypt(message: ByteArray): ByteArray {
        // Each call takes a fresh random IV, because reusing an IV with the same key breaks GCM
        // confidentiality. The tag length is 128 bits. For example, a 5-byte message gives 21
        // bytes of ciphertext with tag, so 33 bytes in all.
        val iv: ByteArray = ByteArray(12)
        (this.tertiary as SecureRandom).nextBytes(iv)
        val spec: GCMParameterSpec = GCMParameterSpec(128, iv)
        val cipher: Cipher = this.secondary as Cipher
        cipher.init(Cipher.ENCRYPT_MODE, this.quaternary as SecretKeySpec, spec)
        val encrypted: ByteArray = cipher.doFinal(message)
        val combined: ByteArray = ByteArray(encrypted.size + 12)
        System.arraycopy(iv, 0, combined, 0, 12)
        System.arraycopy(encrypted, 0, combined, 12, encrypted.size)
        return combined
    }

    override fun onPrepareActionMode(actionMode: SupportActionMode, menu: Menu): Boolean {
        val callback: ActionMode.Callback = this.primary as ActionMode.Callback
        // Gets or creates the wrapper for this support mode. The client callback then always sees
        // the same framework ActionMode for one support mode.
        val wrapper: ActionModeWrapper = getActionModeWrapper(actionMode)
        val menus: SmallArrayMap<Menu, Menu> = this.quaternary as SmallArrayMap<Menu, Menu>
        // Wraps each framework menu only once and caches it by menu, so create and prepare hand
        // the client the same wrapper. The menu must be an InternalMenu for the cast to work.
        var wrappedMenu: Menu? = menus.get(menu)
        if (wrappedMenu == null) {
            wrappedMenu = WrappedMenu(this.secondary as Context, menu as InternalMenu)
            menus.put(menu, wrappedMenu)
        }
        return callback.onPrepareActionMode(wrapper, wrappedMenu)
    }

    override fun onDestroyActionMode2(actionMode: SupportActionMode) {
        (this.primary as ActionMode.Callback)
            .onDestroyActionMode(getActionModeWrapper(actionMode))
    }

    override fun clearPreferences(context: Context) {
        // Removes only the wrapped-key entry. The next cipher construction then generates a new
        // key, so data encrypted under the old key can no longer be decrypted.
        context.getSharedPreferences(this.primary as String?, Context.MODE_PRIVATE).edit()
            .remove("BVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK")
            .apply()
    }

    override fun onActionItemClicked2(actionMode: SupportActionMode, menuItem: MenuItem): Boolean {
        // Unlike menus, a new WrappedMenuItem is built on every click.
        return (this.primary as ActionMode.Callback)
            .onActionItemClicked(
                getActionModeWrapper(actionMode),
                WrappedMenuItem(this.secondary as Context, menuItem as InternalMenuItem)
            )
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class
    )
    override fun decrypt(message: ByteArray): ByteArray {
        val iv: ByteArray = ByteArray(12)
        // Splits the input back into the 12-byte IV and the remainder. For example, 33 bytes give
        // a 21-byte payload. Input shorter than 12 bytes makes arraycopy throw.
        System.arraycopy(message, 0, iv, 0, 12)
        val payloadLength: Int = message.size - 12
        val payload: ByteArray = ByteArray(payloadLength)
        System.arraycopy(message, 12, payload, 0, payloadLength)
        val spec: GCMParameterSpec = GCMParameterSpec(128, iv)
        val cipher: Cipher = this.secondary as Cipher
        cipher.init(Cipher.DECRYPT_MODE, this.quaternary as SecretKeySpec, spec)
        // A payload that was changed, or that was encrypted under another key, fails the GCM tag
        // check. The failure surfaces as an AEADBadTagException, which is a BadPaddingException.
        return cipher.doFinal(payload)
    }

    override fun get(): Any? {
        // Variant 10 builds a variant-9 helper from an executor, a transport store, a holder and a
        // second transport store taken from its slots. Every other variant builds a
        // SessionsComponent from the app instance and three providers.
        when (variant) {
            10 -> {
                val executor: Executor = (this.primary as inject.Provider).get() as Executor
                val store: TransportStore = (this.secondary as inject.Provider).get() as TransportStore
                // Here `tertiary` is itself a TripleHolder, and its get() result is used directly
                // rather than being obtained from a provider.
                val scheduler: TripleHolder = (this.tertiary as TripleHolder).get() as TripleHolder
                val guard: TransportStore = (this.quaternary as inject.Provider).get() as TransportStore
                return SharedHelper(executor, store, scheduler, guard, 9)
            }
            else -> {
                val app: AppHandle = (this.primary as inject.InstanceFactory).instance as AppHandle
                val settings: SessionSettings = (this.secondary as sessiondi.Provider).get() as SessionSettings
                val executionContext: ExecutionContext =
                    (this.tertiary as sessiondi.Provider).get() as ExecutionContext
                val binder: LifecycleServiceBinder =
                    (this.quaternary as sessiondi.Provider).get() as LifecycleServiceBinder
                return SessionsComponent(app, settings, executionContext, binder)
            }
        }
    }

    override fun onError(e: Exception) {
        val callback: PreferencesMigrationCallback = this.tertiary as PreferencesMigrationCallback
        val requestContext: RequestContext = this.secondary as RequestContext
        Log.e("FlutterSecureStorage", "Data migration failed: " + e.message, e)
        val storage: SecureStorage = this.quaternary as SecureStorage
        // With resetOnError, all data is deleted through the same callback and the migration is
        // marked complete. The callback's onError is then not called from here.
        if (storage.options.resetOnError) {
            Log.w("FlutterSecureStorage", "resetOnError is enabled. Deleting all data as fallback...")
            storage.deleteAll(requestContext, callback)
            SecureStorage.completeMigration(requestContext)
            return
        }
        Log.e(
            "FlutterSecureStorage",
            "Set resetOnError=true to automatically delete data after migration failure."
        )
        // Without reset, the migration is not marked complete, and the callback receives a wrapped
        // exception that names the algorithm change. A null change prints as "null".
        val message: String = "Migration failed after algorithm change (" + (this.primary as String?) +
            "). Enable resetOnError=true or call deleteAll()."
        callback.onError(Exception(message, e))
    }

    override fun onCreateActionMode(actionMode: SupportActionMode, menu: Menu): Boolean {
        val callback: ActionMode.Callback = this.primary as ActionMode.Callback
        val wrapper: ActionModeWrapper = getActionModeWrapper(actionMode)
        val menus: SmallArrayMap<Menu, Menu> = this.quaternary as SmallArrayMap<Menu, Menu>
        // Uses the same per-menu wrapper cache as onPrepareActionMode, so a menu first seen here
        // is reused when the mode is prepared.
        var wrappedMenu: Menu? = menus.get(menu)
        if (wrappedMenu == null) {
            wrappedMenu = WrappedMenu(this.secondary as Context, menu as InternalMenu)
            menus.put(menu, wrappedMenu)
        }
        return callback.onCreateActionMode(wrapper, wrappedMenu)
    }

    fun addFragment(fragment: Fragment) {
        // The duplicate check runs outside the lock and only the add runs inside it. Adding a
        // fragment already in the list goes to failStateWith, and `mAdded` is left as it was.
        if (!(this.primary as ArrayList<Fragment>).contains(fragment)) {
            synchronized(this.primary as ArrayList<Fragment>) {
                (this.primary as ArrayList<Fragment>).add(fragment)
            }
            // Set after the fragment is in the list, so a fragment marked as added is always
            // present in the list.
            fragment.mAdded = true
            return
        }
        AesSivKeyManager.failStateWith(fragment, "Fragment already added: ")
    }

    fun buildStyledText(): SpannableString? {
        // Without text in `primary` nothing is built. Attribute spans, URL and locale are then all
        // ignored.
        if (this.primary as String? == null) {
            return null
        }
        val styledText: SpannableString = SpannableString(this.primary as String)
        val attributes: List<*>? = this.secondary as List<*>?
        if (attributes != null) {
            for (element in attributes) {
                val attribute: StringAttribute = element as StringAttribute
                // SPELLOUT marks the range as verbatim speech, and LOCALE tags it with a language;
                // a range without a type adds no span.
                when (attribute.type) {
                    StringAttribute.Type.SPELLOUT -> {
                        val ttsSpan: TtsSpan = TtsSpan
                            .Builder<TtsSpan.Builder<*>>("android.type.verbatim")
                            .build()
                        // For example, with text "Hello" and a SPELLOUT attribute over 0 to 2,
                        // only "He" carries the verbatim TtsSpan. Span flags are 0 throughout.
                        styledText.setSpan(ttsSpan, attribute.start, attribute.end, 0)
                    }
                    StringAttribute.Type.LOCALE -> {
                        // The attribute's locale string is parsed as a BCP 47 language tag.
                        val locale: Locale = Locale.forLanguageTag((attribute as LocaleStringAttribute).locale)
                        styledText.setSpan(LocaleSpan(locale), attribute.start, attribute.end, 0)
                    }
                    null -> {}
                }
            }
        }
        // A non-empty URL in `quaternary` links the whole text, not only part of it.
        val linkUrl: String? = this.quaternary as String?
        if (linkUrl != null && !linkUrl.isEmpty()) {
            styledText.setSpan(URLSpan(this.quaternary as String?), 0, (this.primary as String).length, 0)
        }
        val localeTag: String? = this.tertiary as String?
        if (localeTag != null && !localeTag.isEmpty()) {
            val locale: Locale = Locale.forLanguageTag(this.tertiary as String)
            styledText.setSpan(LocaleSpan(locale), 0, (this.primary as String).length, 0)
        }
        return styledText
    }

    @Throws(GeneralSecurityException::class)
    fun buildAesParameters(): AesSivParameters? {
        // Checks that all four settings are present in a fixed order: key size, tag size, hash
        // type, variant. Only the first missing one is passed to fail, and then null is returned.
        val keySize: Int? = this.primary as Int?
        if (keySize != null) {
            if ((this.secondary as Int?) != null) {
                if ((this.tertiary as HmacHashType?) != null) {
                    if ((this.quaternary as HmacVariant?) != null) {
                        // Keys shorter than 16 bytes are rejected before the tag checks run.
                        if (keySize < 16) {
                            throw InvalidAlgorithmParameterException(
                                String.format(
                                    "Invalid key size in bytes %d; must be at least 16 bytes",
                                    this.primary as Int?
                                )
                            )
                        }
                        val tagSize: Int = this.secondary as Int
                        val hashType: HmacHashType = this.tertiary as HmacHashType
                        // The tag must be at least 10 bytes and at most the hash output size: 20
                        // for SHA1, 28 for SHA224, 32 for SHA256, 48 for SHA384 and 64 for SHA512.
                        // For example, a 33-byte tag fails with SHA256 but passes with SHA384.
                        if (tagSize < 10) {
                            throw GeneralSecurityException(
                                String.format("Invalid tag size in bytes %d; must be at least 10 bytes", tagSize)
                            )
                        }
                        if (hashType === HmacHashType.SHA1) {
                            if (tagSize > 20) {
                                throw GeneralSecurityException(
                                    String.format(
                                        "Invalid tag size in bytes %d; can be at most 20 bytes for SHA1",
                                        tagSize
                                    )
                                )
                            }
                        } else if (hashType === HmacHashType.SHA224) {
                            if (tagSize > 28) {
                                throw GeneralSecurityException(
                                    String.format(
                                        "Invalid tag size in bytes %d; can be at most 28 bytes for SHA224",
                                        tagSize
                                    )
                                )
                            }
                        } else if (hashType === HmacHashType.SHA256) {
                            if (tagSize > 32) {
                                throw GeneralSecurityException(
                                    String.format(
                                        "Invalid tag size in bytes %d; can be at most 32 bytes for SHA256",
                                        tagSize
                                    )
                                )
                            }
                        } else if (hashType === HmacHashType.SHA384) {
                            if (tagSize > 48) {
                                throw GeneralSecurityException(
                                    String.format(
                                        "Invalid tag size in bytes %d; can be at most 48 bytes for SHA384",
                                        tagSize
                                    )
                                )
                            }
                        } else {
                            if (hashType !== HmacHashType.SHA512) {
                                AesSivKeyManager.fail("unknown hash type; must be SHA256, SHA384 or SHA512")
                                return null
                            }
                            if (tagSize > 64) {
                                throw GeneralSecurityException(
                                    String.format(
                                        "Invalid tag size in bytes %d; can be at most 64 bytes for SHA512",
                                        tagSize
                                    )
                                )
                            }
                        }
                        // The constructor takes the variant before the hash type, which is the
                        // reverse of the slot order.
                        return AesSivParameters(
                            this.primary as Int?,
                            this.secondary as Int?,
                            this.quaternary as HmacVariant,
                            this.tertiary as HmacHashType
                        )
                    }
                    AesSivKeyManager.fail("variant is not set")
                    return null
                }
                AesSivKeyManager.fail("hash type is not set")
                return null
            }
            AesSivKeyManager.fail("tag size is not set")
            return null
        }
        AesSivKeyManager.fail("key size is not set")
        return null
    }

    fun buildAesCtrHmacParameters(): CtrHmacAeadKey? {
        // Needs the parameters and both keys. A missing AES or HMAC key gives "Cannot build
        // without key material", and missing parameters give their own message.
        val parameters: CtrHmacAeadParameters? = this.primary as CtrHmacAeadParameters?
        if (parameters != null) {
            val aesKey: ValueHolder? = this.secondary as ValueHolder?
            if (aesKey != null) {
                val hmacKey: ValueHolder? = this.tertiary as ValueHolder?
                if (hmacKey != null) {
                    // Each key's byte length must equal the size that the parameters declare. For
                    // example, 16-byte AES parameters reject a 32-byte AES key.
                    if (parameters.aesKeySizeBytes == (aesKey.value as ByteSequence).data.size) {
                        if (parameters.hmacKeySizeBytes == (hmacKey.value as ByteSequence).data.size) {
                            // The optional ID in `quaternary` must be present exactly when the
                            // parameters demand an ID: required but missing fails, and present but
                            // not required fails too.
                            if (parameters.hasIdRequirement() && (this.quaternary as Int?) == null) {
                                AesSivKeyManager.fail("Cannot create key without ID requirement with parameters with ID requirement")
                                return null
                            }
                            if (!(this.primary as CtrHmacAeadParameters).hasIdRequirement() &&
                                (this.quaternary as Int?) != null
                            ) {
                                AesSivKeyManager.fail("Cannot create key with ID requirement with parameters without ID requirement")
                                return null
                            }
                            val keyVariant: AeadVariant = (this.primary as CtrHmacAeadParameters).variant
                            val outputPrefix: ByteSequence
                            // The output prefix follows the variant: NO_PREFIX uses the empty
                            // prefix, while CRUNCHY and TINK each derive their prefix from the ID.
                            // Any other variant goes to failStateWith and returns null.
                            if (keyVariant === AeadVariant.NO_PREFIX) {
                                outputPrefix = OutputPrefixes.EMPTY
                            } else if (keyVariant === AeadVariant.CRUNCHY) {
                                outputPrefix = OutputPrefixes.legacy(this.quaternary as Int?)
                            } else {
                                if (keyVariant !== AeadVariant.TINK) {
                                    AesSivKeyManager.failStateWith(
                                        (this.primary as CtrHmacAeadParameters).variant,
                                        "Unknown AesCtrHmacAeadParameters.Variant: "
                                    )
                                    return null
                                }
                                outputPrefix = OutputPrefixes.tink(this.quaternary as Int?)
                            }
                            return CtrHmacAeadKey(
                                this.primary as CtrHmacAeadParameters,
                                this.secondary as ValueHolder,
                                this.tertiary as ValueHolder,
                                outputPrefix,
                                this.quaternary as Int?
                            )
                        }
                        AesSivKeyManager.fail("HMAC key size mismatch")
                        return null
                    }
                    AesSivKeyManager.fail("AES key size mismatch")
                    return null
                }
            }
            AesSivKeyManager.fail("Cannot build without key material")
        } else {
            AesSivKeyManager.fail("Cannot build without parameters")
        }
        return null
    }

    /**
     * Checks key size, IV size, variant and tag size in that order, and reports only the first
     * that is missing.
     */
    fun buildAesGcmParameters(): AesGcmParameters? {
        val keySize: Int? = this.primary as Int?
        if (keySize != null) {
            if ((this.secondary as Int?) != null) {
                if ((this.quaternary as AeadVariant?) != null) {
                    if ((this.tertiary as Int?) != null) {
                        return AesGcmParameters(
                            keySize,
                            this.secondary as Int?,
                            this.tertiary as Int?,
                            this.quaternary as AeadVariant
                        )
                    }
                    AesSivKeyManager.fail("Tag size is not set")
                } else {
                    AesSivKeyManager.fail("Variant is not set")
                }
            } else {
                AesSivKeyManager.fail("IV size is not set")
            }
        } else {
            AesSivKeyManager.fail("Key size is not set")
        }
        return null
    }

    /**
     * Checks in a different order from the GCM builder: key size, variant, IV size, then tag size.
     * The same incomplete state can therefore report a different message here.
     */
    fun buildAesEaxParameters(): EaxParameters? {
        val keySize: Int? = this.primary as Int?
        if (keySize != null) {
            if ((this.quaternary as AeadVariant?) != null) {
                if ((this.secondary as Int?) != null) {
                    if ((this.tertiary as Int?) != null) {
                        return EaxParameters(
                            keySize,
                            this.secondary as Int?,
                            this.tertiary as Int?,
                            this.quaternary as AeadVariant
                        )
                    }
                    AesSivKeyManager.fail("Tag size is not set")
                } else {
                    AesSivKeyManager.fail("IV size is not set")
                }
            } else {
                AesSivKeyManager.fail("Variant is not set")
            }
        } else {
            AesSivKeyManager.fail("Key size is not set")
        }
        return null
    }

    override fun onMethodCall(call: MethodCall, result: CallResult) {
        // Only the initialisation call is handled; every other method name gets notImplemented.
        if (call.method.equals("MessagingBackground#initialized")) {
            (this.primary as AtomicBoolean).set(true)
            Log.i("FLTFireMsgService", "FlutterFirebaseMessagingBackgroundService started!")
            val queue = FlutterFirebaseMessagingBackgroundService.messagingQueue
            // Deliver the messages that arrived before the Dart side was ready.
            synchronized(queue) {
                for (intent in queue) {
                    FlutterFirebaseMessagingBackgroundService.flutterBackgroundExecutor
                        .handleBackgroundMessage(intent as Intent, null)
                }
                FlutterFirebaseMessagingBackgroundService.messagingQueue.clear()
            }
            (result as ReplyResult).success(true)
            return
        }
        (result as ReplyResult).notImplemented()
    }

    suspend fun doRun() {
        val store: StoreImpl = this.quaternary as StoreImpl
        val initTasks: List<*>? = this.tertiary as List<*>?
        val state: StoreState
        // With init tasks, state comes from running them inside the process-wide file lock;
        // without tasks, it is read from storage with recovery, passing false.
        if (initTasks != null && !initTasks.isEmpty()) {
            val coordinator: FileCoordinator = store.processCoordinator()
            state = coordinator.lock(InitTasksBlock(store, this, null)) as StoreState
        } else {
            state = store.readStateOrRecover(false) as StoreState
        }
        (this.quaternary as StoreImpl).cache.tryUpdate(state)
    }

    fun handleBackgroundMessage(intent: Intent, latch: CountDownLatch?) {
        // A null `quaternary` means no Dart background handler is registered. The message is then
        // dropped with an info log, and any latch is left as it is.
        if (this.quaternary == null) {
            Log.i(
                "FLTFireBGExecutor",
                "A background message could not be handled in Dart as no onBackgroundMessage handler has been registered."
            )
            return
        }
        val completer: LatchResult?
        if (latch != null) {
            // Wraps the latch so that the Dart reply can count it down; without a latch the
            // channel call gets no completion handler.
            completer = LatchResult(latch)
        } else {
            completer = null
        }
        val bytes: ByteArray? = intent.getByteArrayExtra("notification")
        if (bytes != null) {
            val parcel: Parcel = Parcel.obtain()
            try {
                // The intent carries a parcelled RemoteMessage. After unmarshall the data position
                // sits at the end, so it must be reset to 0 before createFromParcel reads the
                // message.
                parcel.unmarshall(bytes, 0, bytes.size)
                parcel.setDataPosition(0)
                val remoteMessageMap = MessageConverter.remoteMessageToMap(RemoteMessage.CREATOR.createFromParcel(parcel))
                val channel: Channel = this.tertiary as Channel
                val arguments: AbstractMap<String, Any?> = ArgumentMap(0)
                val userCallbackHandle: SharedPreferences = ContextCache.applicationContext.getSharedPreferences(
                    "io.flutter.firebase.messaging.callback",
                    Context.MODE_PRIVATE
                )
                // The handle is read from the messaging callback preferences; 0 is sent when none
                // is stored.
                arguments["userCallbackHandle"] = userCallbackHandle.getLong("user_callback_handle", 0L)
                arguments["message"] = remoteMessageMap
                channel.invokeMethod("MessagingBackground#onMessage", arguments, completer)
            } finally {
                // Recycled in finally so that the pooled Parcel is returned even if reading or
                // sending throws.
                parcel.recycle()
            }
            return
        }
        Log.e("FLTFireBGExecutor", "RemoteMessage byte array not found in Intent.")
    }

    fun findFragmentByTag(tag: String): Fragment? {
        // The map is keyed by `mWho`, not by tag, so each active fragment's tag is compared.
        for (stateManager in (this.secondary as HashMap<String, FragmentStateManager?>).values) {
            // A fragment with a null tag never matches. If several fragments share a tag, the
            // first in HashMap iteration order is returned.
            if (stateManager != null && tag.equals(stateManager.mFragment.tag)) {
                return stateManager.mFragment
            }
        }
        return null
    }

    fun findActiveFragment(who: String): Fragment? {
        for (stateManager in (this.secondary as HashMap<String, FragmentStateManager?>).values) {
            if (stateManager != null) {
                val fragment: Fragment = stateManager.mFragment
                var found: Fragment? = fragment
                // When a fragment's own `mWho` does not match, its child fragment store is
                // searched, so the lookup recurses through nested fragments depth-first.
                if (!who.equals(fragment.mWho)) {
                    found = fragment.mChildFragmentManager.mFragmentStore.findActiveFragment(who)
                }
                if (found != null) {
                    return found
                }
            }
        }
        return null
    }

    fun getActionModeWrapper(mode: SupportActionMode): ActionModeWrapper {
        val wrappers: ArrayList<ActionModeWrapper?> = this.tertiary as ArrayList<ActionModeWrapper?>
        val size: Int = wrappers.size
        var index: Int = 0
        while (index < size) {
            val wrappedMode: ActionModeWrapper? = wrappers.get(index)
            // Matches by identity on the wrapped support mode, scanning the list in insertion
            // order.
            if (wrappedMode != null && wrappedMode.supportMode === mode) {
                return wrappedMode
            }
            index = index + 1
        }
        // A mode seen for the first time gets a new wrapper, which is appended so that later
        // callbacks find it.
        val wrapper: ActionModeWrapper = ActionModeWrapper(this.secondary as Context, mode)
        wrappers.add(wrapper)
        return wrapper
    }

    fun getActiveFragments(): ArrayList<FragmentStateManager> {
        val activeStates: ArrayList<FragmentStateManager> = ArrayList()
        for (stateManager in (this.secondary as HashMap<String, FragmentStateManager?>).values) {
            // Skips the null placeholders that removeActiveFragment leaves, so only live state
            // managers are returned.
            if (stateManager != null) {
                activeStates.add(stateManager)
            }
        }
        return activeStates
    }

    fun getFragmentsList(): ArrayList<Fragment?> {
        val fragments: ArrayList<Fragment?> = ArrayList()
        for (stateManager in (this.secondary as HashMap<String, FragmentStateManager?>).values) {
            if (stateManager != null) {
                fragments.add(stateManager.mFragment)
                continue
            }
            // Keeps a null for each removed entry, so the list has one element per map key.
            fragments.add(null)
        }
        return fragments
    }

    fun copyAddedFragments(): List<Fragment> {
        // The emptiness check is not locked. A non-empty list is copied under its lock, so callers
        // get a snapshot that later adds cannot change.
        if ((this.primary as ArrayList<Fragment>).isEmpty()) {
            return Collections.emptyList()
        }
        synchronized(this.primary as ArrayList<Fragment>) {
            return ArrayList(this.primary as ArrayList<Fragment>)
        }
    }

    fun getNativeLibraryFile(context: Context): File {
        // On Android this maps to "libflutter.so". Context.getDir prefixes the directory name with
        // "app_".
        val libraryName: String = System
            .mapLibraryName("flutter")
        return File(context.getDir("lib", Context.MODE_PRIVATE), libraryName)
    }

    fun hasNetworkStatePermission(context: Context): Boolean {
        // Uses the same one-time caching as hasWakeLockPermission, stored in `tertiary` instead of
        // `secondary`.
        if (this.tertiary as Boolean? == null) {
            this.tertiary = context
                .checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == 0
        }
        if (!(this.tertiary as Boolean) && Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
            Log.d(
                "FirebaseMessaging",
                "Missing Permission: android.permission.ACCESS_NETWORK_STATE this should normally be included by the manifest merger, but may needed to be manually added to your manifest"
            )
        }
        return this.tertiary as Boolean
    }

    companion object {
        @JvmField
        var instance: SharedHelper? = null

        /**
         * Synchronised so that concurrent first calls create only one instance. It is built with
         * variant 0, which takes the default branch and gets an ArrayDeque in `quaternary`.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): SharedHelper {
            if (instance == null) {
                instance = SharedHelper(0)
            }
            return instance as SharedHelper
        }
    }
}
