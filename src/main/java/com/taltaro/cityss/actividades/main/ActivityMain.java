/*
 * Hosts the app's main screen: a toolbar, a side drawer, a bottom navigation bar and one frame
 * into which section fragments are swapped. Drawer clicks, bottom-bar taps and outside callers all
 * go through openSection, which first trims the fragment back stack with clearBackStackFor and
 * then either shows a fragment through showFragment or starts another activity. updateForSection
 * is the separate step that sets the toolbar style, title and bottom-bar highlight for the section
 * now visible. Static fields hold the running instance, whether it is resumed and the checked
 * drawer item, so they outlive a single activity instance.
 */
package com.taltaro.cityss.actividades.main;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView28;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.taltaro.cityss.CityData;
import com.taltaro.cityss.MyApplication;
import com.taltaro.cityss.R;
import com.taltaro.cityss.actividades.ciudad.ActivityCiudad;
import com.taltaro.cityss.actividades.tutorial.ActivityAyuda;
import com.taltaro.cityss.util.UiHelper;
import com.google.android.material.navigation.NavigationView;

import app.adapters.NearbyStopsFragment;
import app.adapters.StopFragment;
import app.config.BuildFlags;
import language.LanguageDialogHelper;
import language.LanguageManager;
import app.navigation.DrawerToggle;
import app.navigation.IconographicMapFragment;
import app.nextstop.NextStopFragment;
import app.routes.ExperienceDetailFragment;
import app.routes.ExperienceListFragment;
import app.timetable.RouteTimetableFragment;
import app.ui.BaseActivity;
import contact.ContactFragment;
import contest.ContestEntryFragment;
import tooltip.TooltipHelper;
import map.SalesPointsFragment;
import permission.PermissionFragment;
import social.SocialFragment;
import streetview.StreetViewFragment;

public class ActivityMain extends BaseActivity {

    /**
     * Drawer item currently shown as checked, or null; handleMenuItem compares against it to
     * ignore a repeat click on the section already open, and most navigation paths uncheck and
     * clear it.
     */
    private static MenuItem checkedItem = null;

    private Toolbar toolbar;
    public ImageButton menuButton;
    private ImageButton backButton;
    private DrawerLayout drawerLayout;
    private TextView titleView;
    private BottomNavigationView28 bottomNav;
    /**
     * Menu id of the bottom tab last selected through setBottomNavSelected, 0 when none; the
     * bottom-bar listener ignores a tap whose id equals it.
     */
    private int currentTab;

    /**
     * Set in both onCreate and onResume, so getInstance returns the most recently created or
     * resumed activity, and null before the first onCreate.
     */
    private static ActivityMain instance;
    /**
     * True only between onResume and onPause of the latest instance.
     */
    public static boolean resumed = false;
    public static String currentTitle;
    // Id of the city the main map was last set up for.
    public static String loadedCityId;
    /**
     * Becomes true only at the very end of onCreate, after the map and, on first run, the help
     * screen have been opened.
     */
    private boolean initialized;

    private TooltipHelper tooltip;

    /**
     * Each value decides, in updateToolbar, whether the back button, the menu button and a
     * clickable title are shown.
     */
    public enum ToolbarStyle {
        standar,
        back,
        menuOptionsIconografico,
        menuOptionsPuntosDeVenta,
    }

    /**
     * Every screen openSection can open; ayuda and ciudad start separate activities, all others
     * are fragments in the main frame.
     */
    public enum Section {
        iconografico,
        proxParadaFinal,
        escogeParadaTabbed,
        proxGuagua, // botones dentro de escogeParadaTabbed
        experienciaList,
        experienciaDetail,
        mapaPuntosVenta,
        horarios,//No cambiar el orden
        twitter,
        contacto,
        ayuda,
        ciudad,
        sorteo,
        streetView,
    }

    /**
     * May return null before any onCreate, or an instance that is no longer resumed; check resumed
     * when that matters.
     */
    public static ActivityMain getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        if (BuildFlags.debugLog) Log.d("LANG", "attachBaseContext - " + LanguageManager.getCachedLanguage());
        String langAsignado = LanguageManager.getCachedLanguage();

        if (langAsignado.equals("")) {
            super.attachBaseContext(newBase);
        } else {
            super.attachBaseContext(LanguageManager.setAppLocale(newBase,langAsignado));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;
        // setNavigationBarColor exists only from API 21, hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this,R.color.icoSelected));
        }

        // Views are found before the first section opens, and the tooltip before onResume, which
        // shows it.
        setupViews();
        setupTooltip();
        // Zero means no bottom tab selected yet; setBottomNavSelected passes currentTab==0 to
        // selectItem on the first selection.
        currentTab = 0;
        setupBottomNav();
        // The map always opens first so it sits under every other section; on first run the help
        // activity is then started above it, otherwise only the Play Services check runs.
        openSection(Section.iconografico, null);
        if (!MyApplication.controller.dataSource.getHelpShown()) {
            if (BuildFlags.debugLog) Log.d("cityidentity", "MOSTRAR AYUDA");
            openSection(Section.ayuda, null);
        } else {
            UiHelper.getInstance().checkPlayServices(this);
        }
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the delete key as handled, so it has no effect in this activity.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            return true; // Consume la acción
        }
        // Only the first down of the back key pops a fragment; its repeats while held pop nothing.
        // When goBack popped a fragment, super is skipped, so the default back handling does not
        // also run and close the activity. Other keys fall through to the normal behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK && (event.getRepeatCount() > 0 || goBack()))
            return false;
        else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Pops one entry at a time with popBackStackImmediate until none remain, so when it returns
     * only the fragment committed without a back-stack entry, the map, is left in the frame.
     */
    public void popAllBackStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        while (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        instance = this;
        resumed = true;
        // The tooltip is created in onCreate, so the null check only matters if onResume ever runs
        // before it.
        if (tooltip != null) {
            tooltip.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        if (tooltip != null) {
            tooltip.hide(false);
        }
    }

    /**
     * Null-guarded wrappers around the tooltip, used by the section view callbacks below.
     */
    public void hideTooltip() {
        if (tooltip != null) {
            tooltip.hide(false);
        }
    }
    public void showTooltip() {
        if (tooltip != null) {
            tooltip.show();
        }
    }

    // A section view covers the map, so the map's tooltip hides while it is shown.
    public void onSectionViewCreated() {
        hideTooltip();
    }

    /**
     * Restores the tooltip hidden by onSectionViewCreated.
     */
    public void onSectionViewDestroyed() {
        showTooltip();
    }

    /**
     * Pops one back-stack entry and returns true when there was one; if that pop empties the
     * stack, the drawer check is cleared and the toolbar and bottom bar are reset to the map
     * section. With an empty stack it only clears a checked drawer item and returns false, so
     * onKeyDown falls through to the default back handling. Example: stack [fragmentHorarios] is
     * popped, the count becomes 0, and updateForSection(iconografico, title) runs.
     */
    public boolean goBack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                String lastFragment = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
                if (BuildFlags.debugLog) Log.d("cityidentity", "fragment anterior " + lastFragment);
                // The pop runs synchronously, so the count read next already reflects it.
                fragmentManager.popBackStackImmediate();
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    String vistaActual = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
                    if (BuildFlags.debugLog) Log.d("cityidentity", "fragment ahora " + vistaActual);
                } else {
                    if (BuildFlags.debugLog) Log.d("cityidentity", "fragment vista ahora que esta cargada NO HAY ");
                    if (checkedItem != null) checkedItem.setChecked(false);
                    checkedItem = null;
                    // The title is looked up in CityData.names using the cached language code as
                    // key; with no match it stays empty. The " (des)" suffix is added only when
                    // both the development build flag and the controller's development field are
                    // true.
                    String nameCity = LanguageManager.getCachedLanguage();
                    String titleCity = "";
                    if (nameCity != null && CityData.names.containsKey(nameCity)) {
                        titleCity = (String) CityData.names.get(nameCity);
                        if (BuildFlags.developmentBuild && MyApplication.controller.development)
                                titleCity += " (des)";
                    }
                    updateForSection(Section.iconografico, titleCity);
                }
                return true;
            } else if (checkedItem != null) {
                checkedItem.setChecked(false);
                checkedItem = null;
                return false;
            }
        }
        return false;
    }
    
    /**
     * True when no section fragment is on the back stack, so only the base map is shown.
     */
    public boolean isBackStackEmpty() {
        FragmentManager manager = getSupportFragmentManager();
        return manager.getBackStackEntryCount() <= 0;
    }

    /**
     * Each step needs the view found before it: without the drawer or the toolbar it returns
     * early. The back button, menu button and title view are only looked up when an action bar
     * exists.
     */
    private void setupViews() {
        //-----------DRAWER--------------------
        drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout == null) return;

        if (toolbar == null) {
            toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) setSupportActionBar(toolbar);
        }
        if (toolbar ==null) return;

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Ponemos nuestro icono atrás en la parte izquierda
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            // The action bar's own up arrow stays off; back navigation goes through the custom
            // back button wired below.
            actionBar.setDisplayHomeAsUpEnabled(false);
            // Sin título por defecto; el título se muestra en titleView
            actionBar.setTitle(null);

            backButton = findViewById(R.id.back);
            menuButton = findViewById(R.id.boton_menu);
            titleView = findViewById(R.id.toolbar_title);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
            // Only in multi-city or development builds does the title become a shortcut to the
            // change-city dialog; it starts disabled and updateToolbar enables it only in the map
            // style.
            if (BuildFlags.multiCity || BuildFlags.developmentBuild) {
                titleView.setEnabled(false);
                titleView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showExitDialog();
                    }
                });
            }
        }

        // Registered as a drawer listener so it receives the drawer's open and close events.
        DrawerToggle drawerToggle = new DrawerToggle(this, drawerLayout, toolbar, 0, 0);
        drawerLayout.addDrawerListener(drawerToggle);

        NavigationView navigationView = findViewById(R.id.navigation_view);
        if (navigationView != null) {
            // A null tint list keeps each menu icon's own colours instead of one uniform tint.
            navigationView.setItemIconTintList(null);

            // Listener de selección simple (sin adapters ni listas)
            setupNavigationView(navigationView);

            // Ajustes menú lateral
            Menu menu = navigationView.getMenu();
            // The language item's title is a format string filled with the current language name.
            menu.findItem(R.id.menuIdioma).setTitle(
                    String.format(getString(R.string.idioma), LanguageDialogHelper.getLanguageName())
            );

            // Features turned off by build flags keep their drawer item, only disabled.
            if (!BuildFlags.twitter) {
                menu.findItem(R.id.menuTwitter).setEnabled(false);
            }
            if (!BuildFlags.salesPoints) {
                menu.findItem(R.id.menuPuntosVenta).setEnabled(false);
            }

            // --- Sorteo: item deshabilitado visualmente si NO hay raffleTextStart
            MenuItem miSorteo = menu.findItem(R.id.menuSorteo);
            // Non-empty raffle text enables the item and becomes its title with a fully opaque
            // icon; null or empty text shows the nosorteo string, disables the item and drops the
            // icon alpha to 130 of 255.
            String raffle = CityData.raffleTextStart;
            if (raffle != null && !raffle.isEmpty()) {
                miSorteo.setEnabled(true);
                miSorteo.setTitle(CityData.raffleTextStart); // texto del item
                miSorteo.getIcon().setAlpha(255);       // icono activo
            } else {
                miSorteo.setTitle(getString(R.string.nosorteo));
                miSorteo.setEnabled(false);
                miSorteo.getIcon().setAlpha(130); // ~50%
            }

            navigationView.getMenu().findItem(R.id.menuOculto).setVisible(false);
            // Header del menú
            RelativeLayout view = (RelativeLayout) navigationView.getHeaderView(0);
            ImageView imgCiudad = view.findViewById(R.id.img_nav_header);
            TextView txtCiudad = view.findViewById(R.id.txt_nav_header);
            String name = LanguageManager.getCachedLanguage();
            if (CityData.names.containsKey(name)) {
                if (txtCiudad != null)
                    txtCiudad.setText((String) CityData.names.get(name));
            }
            if (imgCiudad != null && CityData.images.size() > 0) {
                imgCiudad.setImageBitmap((Bitmap) CityData.images.get("exp_banner"));
            }
            navigationView.getMenu().findItem(R.id.menuIconografico);
        }
    }
    // Listener de clics del menú (simple)
    private void setupNavigationView(NavigationView navigationView) {
        // Each click reaches handleMenuItem before the check state changes, so its repeat guard
        // compares with the previously checked item. Language and help items are never marked
        // checked, since one opens a dialog and the other another activity, leaving the prior
        // selection. Returning true tells NavigationView the selection was handled.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // acción correspondiente
                handleMenuItem(item.getItemId());
                if(item.getItemId()!=R.id.menuIdioma && item.getItemId()!=R.id.menuAyuda) {
                    checkedItem = item;
                    item.setChecked(true);
                }
                drawerLayout.closeDrawers();
                return true;
            }
        });
    }

    /**
     * The language item is handled first, before the repeat guard. Clicking the item that is
     * already checked does nothing; ids not listed here leave target null and open nothing.
     */
    private void handleMenuItem(int itemId) {
        if (itemId == R.id.menuIdioma) {
            LanguageDialogHelper.showLanguageDialog(ActivityMain.this, getApplication(), languageListener);
            return;
        }
        // Evita reentradas/clicks repetidos en tu sección activa
        if (checkedItem != null && checkedItem.getItemId() == itemId) return;

        Section target = null;
        if (itemId == R.id.menuProximaParada) {
            target = Section.proxParadaFinal;
        } else if (itemId == R.id.menuPuntosVenta) {
            target = Section.mapaPuntosVenta;
        } else if (itemId == R.id.menuTwitter) {
            target = Section.twitter;
        } else if (itemId == R.id.menuContacto) {
            target = Section.contacto;
        } else if (itemId == R.id.menuAyuda) {
            target = Section.ayuda;
        } else if (itemId == R.id.menuCambiarCiudad) {
            target = Section.ciudad;
        } else if (itemId == R.id.menuSorteo) {
            target = Section.sorteo;
        }
        if (target != null) {
            openSection(target, null);
        }
    }

    /**
     * Only the part of the code before '#' is stored, so "es#x" stores "es". The controller is
     * re-initialised and recreate() rebuilds the activity, so attachBaseContext applies the new
     * locale.
     */
    private final LanguageDialogHelper.LanguageSelectionListener languageListener =
            new LanguageDialogHelper.LanguageSelectionListener() {
                @Override
                public void onLanguageSelected(String languageCode, Application application) {
                    MyApplication.setLanguage(languageCode.split("#")[0], application);
                    MyApplication.controller.init(application);
                    recreate();
                }
            };

    /**
     * Añadir texto de la ciudad al titulo y cargarlo
     * @param section direccion a la cual se quiere navegar
     * @param nameCity nombre de la ciudad
     */
    public void updateForSection(Section section, String nameCity) {
        // ayuda and ciudad change nothing because they open other activities. Sections without a
        // case of their own, such as twitter, contacto, proxParadaFinal and sorteo, get the back
        // style with no bottom tab selected.
        String titleCity = nameCity;

        switch (section) {
            case iconografico:
                // Only the map style enables the title, making it clickable in builds that set its
                // listener.
                updateToolbar(ToolbarStyle.menuOptionsIconografico, titleCity);
                setBottomNavSelected(R.id.bottom_iconografico);
                break;
            case experienciaList:
            case experienciaDetail:
                updateToolbar(ToolbarStyle.back, titleCity);
                setBottomNavSelected(R.id.bottom_experiencia);
                break;
            case mapaPuntosVenta:
                updateToolbar(ToolbarStyle.menuOptionsPuntosDeVenta, titleCity);
                setBottomNavSelected(0); //desseleccionamos todos
                break;
            case horarios:
                updateToolbar(ToolbarStyle.back, titleCity);
                setBottomNavSelected(R.id.bottom_horarios);
                break;
            case escogeParadaTabbed:
            case proxGuagua:
            case streetView:
                updateToolbar(ToolbarStyle.back, titleCity);
                setBottomNavSelected(R.id.bottom_escoger);
                break;
            case ayuda:
            case ciudad:
                break;
            default:
                updateToolbar(ToolbarStyle.back, titleCity);
                setBottomNavSelected(0);
                break;
        }
    }

    /**
     * The title text is set for every style; each style then decides the back and menu buttons'
     * visibility and whether the title is enabled.
     */
    private void updateToolbar(ToolbarStyle style, String title){
        titleView.setText(title);
        switch (style) {
            case standar:
                titleView.setEnabled(false);
                backButton.setVisibility(View.GONE);
                menuButton.setVisibility(View.GONE);
                break;
            case back:
                titleView.setEnabled(false);
                backButton.setVisibility(View.VISIBLE);
                menuButton.setVisibility(View.GONE);
                break;
            case menuOptionsIconografico:
                backButton.setVisibility(View.GONE);
                menuButton.setVisibility(View.VISIBLE);
                titleView.setEnabled(true);
                break;
            case menuOptionsPuntosDeVenta:
                titleView.setEnabled(false);
                backButton.setVisibility(View.GONE);
                menuButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * A tap on a tab other than currentTab clears the drawer check and opens that tab's section;
     * an unknown id is rejected. The listener returns false in every branch, and currentTab
     * changes only through setBottomNavSelected.
     */
    private void setupBottomNav() {
        bottomNav = findViewById(R.id.navigation);
        if (bottomNav == null) return;
        bottomNav.setVisibility(View.VISIBLE); // <<--- ASEGURAR VISIBLE
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView28.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int id = item.getItemId();
                if (currentTab != id) {
                    if (id == R.id.bottom_iconografico) {
                        if (checkedItem!=null) checkedItem.setChecked(false);
                        checkedItem=null;
                        openSection(Section.iconografico, null);
                    } else if (id == R.id.bottom_experiencia) {
                        if (checkedItem!=null) checkedItem.setChecked(false);
                        checkedItem=null;
                        openSection(ActivityMain.Section.experienciaList, null);
                    } else if (id == R.id.bottom_horarios) {
                        if (checkedItem!=null) checkedItem.setChecked(false);
                        checkedItem=null;
                        openSection(ActivityMain.Section.horarios, null);
                    } else if (id == R.id.bottom_escoger) {
                        if (checkedItem!=null) checkedItem.setChecked(false);
                        checkedItem=null;
                        openSection(ActivityMain.Section.escogeParadaTabbed, null);
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });
    }

    /**
     * An id of 0 clears every tab; otherwise selectItem gets a flag that is true only when no tab
     * was selected before. The id is stored in currentTab so a later tap on the same tab is
     * ignored.
     */
    private void setBottomNavSelected(int itemId) { // Metodo para forzar selección externa
        if (bottomNav == null) return;
        bottomNav.setVisibility(View.VISIBLE); // <<--- ASEGURAR VISIBLE
        // Si 0 no se selecciona nada
        if (itemId==0) {
            bottomNav.clearSelection(); // Desselecciona
        } else {
            bottomNav.selectItem(itemId, currentTab==0); // Selecciona
        }
        currentTab=itemId;
    }

    /**
     * ayuda is skipped because help opens an activity above this one. For top-level sections with
     * a non-empty stack, everything is popped including the first entry, so the new section sits
     * directly over the map. proxGuagua, streetView and experienciaDetail keep the stack so back
     * returns to the screen they were opened from. Any other section, or an empty stack, pops only
     * the top entry. Example: stack [fragmentHorarios, fragmentProxGuagua] then opening contacto
     * pops both before contacto is pushed.
     */
    private void clearBackStackFor(Section section){
        if(section==Section.ayuda) return;
        FragmentManager manager = getSupportFragmentManager();
        // Vacía el back stack según la sección
        if(manager==null) return;
        if (manager.getBackStackEntryCount() > 0) {
            switch (section) {
                case iconografico:
                case experienciaList:
                case escogeParadaTabbed:
                case horarios:
                case mapaPuntosVenta:
                case contacto:
                case twitter:
                case proxParadaFinal:
                    FragmentManager.BackStackEntry first = manager.getBackStackEntryAt(0);
                    manager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    return;
                case proxGuagua:
                case streetView:
                case experienciaDetail:
                    //do nothing
                    return;
                default:
                    break;
            }
        }
        //pop back stack sin inclusion
        manager.popBackStack();
    }

    /**
     * Abrir una sección en particular de la aplicación
     * @param section Sección a viasualizar
     * @param args Argumentos que se pueden enviar hacia un Fragment, al menos por bundle
     *
     */
    public void openSection(Section section, Bundle args){
        // The pops from clearBackStackFor are queued by popBackStack and run later, so the checks
        // below still see the stack as it was before this call.
        clearBackStackFor(section);
        switch (section) {
            // With an empty stack a new map fragment replaces the frame without a back-stack
            // entry. Otherwise the existing map fragment is kept and only receives args through
            // applyArguments. Example: from stack [fragmentHorarios] the count is still 1 here, so
            // the map is reused rather than rebuilt.
            case iconografico:
                // Asegurar desselección del Drawer
                if (checkedItem!=null) checkedItem.setChecked(false);
                checkedItem=null;
                FragmentManager fragmentManager;
                fragmentManager = getSupportFragmentManager();
                if(fragmentManager == null || fragmentManager.getBackStackEntryCount() == 0) {
                    IconographicMapFragment formPrincipal = new IconographicMapFragment();
                    if (args != null) formPrincipal.setArguments(args);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frameVistaPrincipal, formPrincipal, "fragmentIconografico");
                    transaction.commit();
                }else{
                    if(fragmentManager.getBackStackEntryCount()!=0){
                        Fragment preForm = getSupportFragmentManager().findFragmentByTag("fragmentIconografico");
                        if (preForm instanceof IconographicMapFragment && args!=null) { // Si la condicion de esto es valida, y si el fragmento no está null
                            if(args!=null) ((IconographicMapFragment) preForm).applyArguments(args);//Si hay argumentos se los añadimos
                        }
                    }
                }
                break;
            case mapaPuntosVenta:
                // With the sales-points flag off this section opens nothing.
                if(BuildFlags.salesPoints) {
                    showFragment(new SalesPointsFragment(), args, "fragmentMapaPuntosVenta", false);
                }
                break;
            case twitter:
                showFragment(new SocialFragment(), args, "fragmentRedesSociales", false);
                break;
            case contacto:
                showFragment(new ContactFragment(), args, "fragmentContacto", false);
                break;
            case horarios:
                showFragment(new RouteTimetableFragment(), args, "fragmentHorarios", false);
                break;
            case proxParadaFinal:
                showFragment(new NextStopFragment(), args, "fragmentProxParadaFinal", false);
                break;
            case escogeParadaTabbed:
                showFragment(new NearbyStopsFragment(), args, "fragmentEscogeParadaTabbed", false);
                break;
            case proxGuagua:
                showFragment(new StopFragment(), args, "fragmentProxGuagua", false);
                break;
            case streetView:
                showFragment(new StreetViewFragment(), args, "fragmentStreetView", false);
                break;
            case experienciaDetail:
                // El detalle se añade encima del fragmento actual
                showFragment(new ExperienceDetailFragment(), args, "fragmentExperienciaDetail", true);
                break;
            case experienciaList:
                // With no expeditions loaded the list is not opened.
                if(CityData.expeditions.size()==0) break;
                showFragment(new ExperienceListFragment(), args, "fragmentExperienciaList", false);
                break;
            case ayuda:
                // The help activity opens on top; this activity stays alive below it.
                Intent helpIntent = new Intent(this, ActivityAyuda.class);
                startActivity(helpIntent);
                break;
            case ciudad:
                Intent cityIntent = new Intent(this, ActivityCiudad.class);
                startActivity(cityIntent);
                // finish() ends the main screen, so back from the city chooser does not return
                // here.
                finish();
                break;
            case sorteo:
                showFragment(new ContestEntryFragment(), args, "fragmentSorteo", false);
                break;
        }
    }

    /**
     * The positive "volver" button only dismisses. The OK button takes the change-city path
     * through handleMenuItem, which opens ActivityCiudad and finishes this activity, unless the
     * change-city drawer item is already checked. The local titleView shadows the toolbar field.
     */
    private void showExitDialog(){
        // Obtener instancia de UiHelper
        UiHelper uiHelper = UiHelper.getInstance();

        // Crear TextView para el título usando UiHelper
        TextView titleView = uiHelper.createPaddedTextView(
                this, getString(R.string.cambiarciudad), 22);

        // Configurar y mostrar el diálogo
        new AlertDialog.Builder(this)
                .setCustomTitle(titleView)
                .setMessage(R.string.dialogexit)
                .setPositiveButton(R.string.volver, (dialog, which) -> {
                    // Cancelar, el usuario no saldrá
                })
                .setNegativeButton(android.R.string.ok, (dialog, which) -> {
                    handleMenuItem(R.id.menuCambiarCiudad);
                })
                .setCancelable(true)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the fragment currently in the main frame is told about the result, and only when it
        // implements PermissionFragment.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frameVistaPrincipal);
        if (currentFragment instanceof PermissionFragment) {
            ((PermissionFragment) currentFragment).onPermissionResult(requestCode, permissions,
                    grantResults);
        }
    }

    /**
     * Any previous tooltip is hidden before a new one anchored to tooltip_anchor replaces it.
     */
    private void setupTooltip() {
        if (tooltip != null) {
            tooltip.hide(false);
        }
        View anchorView = findViewById(R.id.tooltip_anchor);
        tooltip = new TooltipHelper(this, anchorView);
    }

    /**
     * If a fragment with this tag already exists the call does nothing and the new instance is
     * dropped, so reopening the shown section is a no-op. add stacks it over the current view,
     * replace swaps the current view out.
     */
    private void showFragment(Fragment fragment, Bundle args, String tag, boolean add) {
        FragmentManager fm = getSupportFragmentManager();
        // Evitar duplicados si ya existe un fragment con el mismo tag
        if (fm.findFragmentByTag(tag) != null) return;

        if (args != null) fragment.setArguments(args);
        FragmentTransaction tx = fm.beginTransaction();
        if (add) {
            tx.add(R.id.frameVistaPrincipal, fragment, tag);
        } else {
            tx.replace(R.id.frameVistaPrincipal, fragment, tag);
        }
        // Every call pushes a back-stack entry named with the tag; goBack logs those names and
        // clearBackStackFor pops these entries.
        tx.addToBackStack(tag);
        tx.commit();
    }

}
