package base

import android.app.ActionBar
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toolbar
import androidx.annotation.LayoutRes
import backpress.BackPressDispatcher
import config.LanguageManager
import config.ThemeManager
import contracts.ResultLauncher
import contracts.StartForResult
import results.ActivityResultData
import java.lang.reflect.ParameterizedType
import kotlin.reflect.KClass

/**
 * A screen: sets [layoutId], binds it to B (a class with a constructor taking the root view) and
 * keeps a view model of [viewModelClass] across recreation. Every screen opens in the saved
 * language and day/night mode.
 */
abstract class BaseActivity<B : Any, VM : Any>(
    @LayoutRes private val layoutId: Int,
    private val viewModelClass: KClass<VM>
) : Activity() {

    private lateinit var binding: B
    private lateinit var viewModel: VM
    private val backDispatcher = BackPressDispatcher()
    private val launchers = mutableListOf<ResultLauncher>()

    fun binding(): B = binding

    fun viewModel(): VM = viewModel

    fun backDispatcher(): BackPressDispatcher = backDispatcher

    fun titleBar(): TitleBar? = actionBar?.let { TitleBar(it) }

    fun setToolbar(toolbar: Toolbar) {
        setActionBar(toolbar)
    }

    fun registerForResult(
        contract: StartForResult,
        callback: (ActivityResultData) -> Unit
    ): ResultLauncher = ResultLauncher(this, launchers.size + 1, contract, callback).also { launchers += it }

    abstract fun onRestoreState(savedInstanceState: Bundle?)

    abstract fun onInit(savedInstanceState: Bundle?)

    override fun attachBaseContext(newBase: Context) {
        LanguageManager.init(newBase.applicationContext)
        val config = LanguageManager.configure(newBase.resources.configuration)
        super.attachBaseContext(newBase.createConfigurationContext(ThemeManager.configure(newBase, config)))
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeManager.track(this)
        setContentView(layoutId)
        val root = findViewById<View>(android.R.id.content)!!
        val bindingClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<B>
        binding = bindingClass.getConstructor(View::class.java).newInstance(root)
        viewModel = lastNonConfigurationInstance as VM? ?: viewModelClass.java.getDeclaredConstructor().newInstance()
        onRestoreState(savedInstanceState)
        onInit(savedInstanceState)
    }

    override fun onDestroy() {
        ThemeManager.untrack(this)
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onRetainNonConfigurationInstance(): Any = viewModel

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (!backDispatcher.onBackPressed()) {
            super.onBackPressed()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        launchers.firstOrNull { it.requestCode == requestCode }?.deliver(resultCode, data)
            ?: super.onActivityResult(requestCode, resultCode, data)
    }

    /** The action bar as the screens use it. */
    class TitleBar(private val actionBar: ActionBar) {
        fun showTitle(show: Boolean) = actionBar.setDisplayShowTitleEnabled(show)

        fun showHomeAsUp(show: Boolean) = actionBar.setDisplayHomeAsUpEnabled(show)
    }
}
