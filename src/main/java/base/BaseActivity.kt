/*
 * Sets up each screen in a fixed order. attachBaseContext applies the saved language and day/night
 * mode. onCreate then sets the layout, builds the binding by reflection, fetches the view model
 * and only after that calls onRestoreState and onInit, so both hooks can use binding() and
 * viewModel().
 */
package base

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import config.LanguageManager
import config.ThemeManager
import java.lang.reflect.ParameterizedType
import kotlin.reflect.KClass

/**
 * A screen: sets [layoutId], binds it to B (a class with a constructor taking the root view) and
 * keeps a view model of [viewModelClass] across recreation. Every screen opens in the saved
 * language and day/night mode.
 */
abstract class BaseActivity<B : Any, VM : ViewModel>(
    @LayoutRes private val layoutId: Int,
    private val viewModelClass: KClass<VM>
) : AppCompatActivity() {

    private lateinit var binding: B
    private lateinit var viewModel: VM

    fun binding(): B = binding

    fun viewModel(): VM = viewModel

    abstract fun onRestoreState(savedInstanceState: Bundle?)

    abstract fun onInit(savedInstanceState: Bundle?)

    override fun attachBaseContext(newBase: Context) {
        // Both inits must come before configure(), which reads LanguageManager's lateinit context.
        // While no language is saved, configure() returns an empty Configuration, which overrides
        // nothing.
        LanguageManager.init(newBase.applicationContext)
        ThemeManager.init(newBase.applicationContext)
        super.attachBaseContext(newBase.createConfigurationContext(LanguageManager.configure()))
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        val root = findViewById<View>(android.R.id.content)!!
        // This needs the subclass to extend BaseActivity directly with concrete arguments, e.g.
        // BaseActivity<SettingBinding, SettingViewModel>; otherwise a cast throws
        // ClassCastException. A B without a public (View) constructor makes getConstructor throw
        // NoSuchMethodException.
        val bindingClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<B>
        binding = bindingClass.getConstructor(View::class.java).newInstance(root)
        viewModel = ViewModelProvider(this).get(viewModelClass.java)
        onRestoreState(savedInstanceState)
        onInit(savedInstanceState)
    }
}
