/*
 * Simulates a sphere rising or sinking in a fluid column of height L under gravity, buoyancy and a
 * Reynolds-number-dependent drag, and supplies values for the panel, arrows and labels of an EJS
 * view. Each step copies the fields y, vy and t into a three-element state array, advances it with
 * an InterpolatorEventSolver (Cash-Karp by default), and copies the result back into the fields.
 * Two state events pin the sphere when it hits the bottom or top, setting onEnd so the rate
 * function stops accelerating it. When periodic is true, the events are disarmed and the
 * constraint wraps y into [0, L) instead. UI callbacks change density, viscosity, time step and
 * length unit, then recompute the derived masses and areas.
 */
package users.dav.wc.mech_fluid.FallingInFluid_pkg;

import java.awt.Frame;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.colos.ejs.library.LauncherApplet;
import org.colos.ejs.library.Model;
import org.colos.ejs.library.Simulation;
import org.colos.ejs.library.View;
import org.colos.ejs.library.control.EjsControl;
import org.colos.ejs.library.control.swing.ControlWindow;
import org.colos.ejs.library.utils.HtmlPageInfo;
import org.colos.ejs.library.utils.LocaleItem;
import org.colos.ejs.library.utils.TranslatorUtil;
import org.opensourcephysics.display.OSPRuntime;
import org.opensourcephysics.numerics.ode_solvers.EjsS_ODE;
import org.opensourcephysics.numerics.ode_solvers.InterpolatorEventSolver;
import org.opensourcephysics.numerics.ode_solvers.SolverEngine;
import org.opensourcephysics.numerics.ode_solvers.StateEvent;
import org.opensourcephysics.numerics.ode_solvers.rk.CashKarp45;
import org.opensourcephysics.numerics.ode_solvers.symplectic.VelocityVerletSavvy;
import org.opensourcephysics.tools.ResourceLoader;

/**
 * The EJS model class: the public fields below are the shared state read by the solver, the
 * constraint and the view callbacks, and the framework drives it through the reset, initialize,
 * step and update hooks.
 */
public class FallingInFluid extends Model {
	  /**
	   * Created by the full constructor; FallingInFluidSimulation receives this model and owns the
	   * run loop.
	   */
	  public FallingInFluidSimulation _simulation = null;
	  public FallingInFluidView _view = null;
	  /**
	   * Self-reference, so code written against the model can use _model uniformly.
	   */
	  public FallingInFluid _model = this;

  // ---------------------------------------------
  // Information about the EJS model
  // ---------------------------------------------

  private static Map<String,Set<HtmlPageInfo>> __htmlPagesMap = new HashMap<String, Set<HtmlPageInfo>>();

  static {
    // Assigns the translator inherited from Model once per class load, before any instance exists.
    __translatorUtil = new TranslatorUtil();
  }

  /**
   * Lazily creates the per-key set on first use, so several locales can be registered under one
   * page key; when LocaleItem.getLocaleItem yields null, nothing is stored.
   */
  public static void _addHtmlPageInfo(String key, String localeStr, String title, String link) {
    Set<HtmlPageInfo> set = __htmlPagesMap.get(key);
    if (set==null) {
      set = new HashSet<HtmlPageInfo>();
      __htmlPagesMap.put(key, set);
    }
    LocaleItem localeItem = LocaleItem.getLocaleItem(localeStr);
    if (localeItem != null) set.add(new HtmlPageInfo(localeItem,title,link));
  }

  /**
   * Returns the entry whose locale equals the requested one as soon as it is found. Otherwise it
   * falls back to the last default-locale entry seen, or null when the key is unknown or has
   * neither.
   */
  public static HtmlPageInfo _getHtmlPageClassInfo(String key, LocaleItem localeItem) {
    Set<HtmlPageInfo> set = __htmlPagesMap.get(key);
    if (set==null) return null;
    HtmlPageInfo defaultLocalInfo = null;
    Iterator<HtmlPageInfo> it = set.iterator();
    while (it.hasNext()) {
      HtmlPageInfo hpi = it.next();
      if (hpi.getLocaleItem().isDefaultItem()) defaultLocalInfo = hpi;
      if (hpi.getLocaleItem().equals(localeItem)) return hpi;
    }
    return defaultLocalInfo;
  }

  /**
   * Instance wrapper so callers holding a Model can reach the class-level page table.
   */
  public HtmlPageInfo _getHtmlPageInfo(String key, LocaleItem localeItem) {
    return _getHtmlPageClassInfo(key, localeItem);
  }

  public static String _getEjsModel () { return "/users/dav/wc/mech_fluid/FallingInFluid.xml"; }
  public static String _getModelDirectory () { return "users/dav/wc/mech_fluid/"; }
  /**
   * Preferred applet size in pixels, width then height.
   */
  public static java.awt.Dimension _getEjsAppletDimension () { return new java.awt.Dimension(447,521); }
  /**
   * Builds a fresh set on each call; because it is a HashSet, a path listed twice is held once.
   */
  public static java.util.Set<String> _getEjsResources() {
    Set<String> res = new HashSet<String>();
    res.add("/users/dav/wc/mech_fluid/FallingInFluid/bouyancy.gif");
    res.add("/users/dav/wc/mech_fluid/FallingInFluid/drag_coef_eqn.gif");
    res.add("/users/dav/wc/mech_fluid/FallingInFluid/drag_eqn.gif");
    res.add("/users/dav/wc/mech_fluid/FallingInFluid/FallingInFluid.html");
    res.add("/users/dav/wc/mech_fluid/FallingInFluid/FallingInLiquid.gif");
    res.add("/users/dav/wc/mech_fluid/FallingInFluid/FluidForces.html");
    res.add("/users/dav/wc/mech_fluid/FallingInFluid/gravity.gif");
    res.add("/users/dav/wc/mech_fluid/FallingInFluid/reynolds_eqn.gif");
    res.add("/users/dav/wc/mech_fluid/FallingInFluid/stokes_law.gif");
    res.add("/users/dav/wc/mech_fluid/FallingInFluid/FluidForces.html");
    res.add("/users/dav/wc/mech_fluid/FallingInFluid/FallingInFluid.html");
    return res;
  }


  // ---------------------------------------------
  // Main method (application mode only)
  // ---------------------------------------------

  public static void main (String args[]) {

    // _common_initialization returns true on every path shown, so the failure branch is reached
    // only if that changes. In launcher mode it returns instead of calling System.exit, leaving
    // the host JVM alive.
    if (!_common_initialization(args)) {
      if (OSPRuntime.isLauncherMode()) return; // the wrapper model fails to run
      else System.exit(-1); // the model fails to run

    }

    // Create and initialize the model
    new FallingInFluid (args);
  }

  /**
   * Process-wide setup shared by main and getModelPane, and it must run before a model is built.
   * It applies look-and-feel options, registers the resource search path, sets launcher mode and
   * the library path from system properties, picks the default screen, and registers the two HTML
   * pages.
   */
  public static boolean _common_initialization(String args[]) {
    String look = null;
    boolean deco = true;

    // Process some of the arguments
    if (args!=null) {
      // Reads "-_lookAndFeel" together with the following argument as its value, skipping past it.
      // The decoration flags are applied only when a look and feel is also given.
      for (int i=0; i<args.length; i++) {
        if (args[i].equals("-_lookAndFeel")) {
          i++;
          look = args[i];
        }
        else if (args[i].equals("-_decorateWindows")) deco=true;
        else if (args[i].equals("-_doNotDecorateWindows")) deco=false;
      }
    }

    // Set the look and feel options
    if (look != null) OSPRuntime.setLookAndFeel(deco, look);


    // Search paths for the EJS resources
    ResourceLoader.addSearchPath(_getModelDirectory());

    // Set the path to the OSP Info
    boolean pathToInfoDefined = false;
    // Records whether the osp_ejs system property is present; nothing later in this method reads
    // it.
    boolean inOSPEJS = false;
    try { // Set the launcher mode
      // Launcher mode is switched on only for the exact string "true"; a missing property yields
      // null, and the equals call on the literal handles that without throwing.
      if ("true".equals(System.getProperty("org.osp.launcher"))) OSPRuntime.setLauncherMode(true);
    } catch (Exception exc) { }
    try {		// Set the path for the resources
      // When the osp_ejs property exists, the library path is set here and flagged, so the
      // fallback below is skipped.
      if (System.getProperty("osp_ejs") != null) { inOSPEJS = true; Simulation.setPathToLibrary("/Users/sampleuser/Documents/Example College/Work Study/Fall 2013/EJS_5.0 beta/bin/config/"); pathToInfoDefined = true; }
    } catch (Exception exc) { pathToInfoDefined = false; }

    // Set the default screen
    try {
      // A missing or non-numeric "screen" property makes Integer.parseInt throw; the empty catch
      // keeps the framework's default screen.
      EjsControl.setDefaultScreen(Integer.parseInt(System.getProperty("screen")));
    } catch (Exception e) {}

    // Set the pathToInfo
    if (!pathToInfoDefined) Simulation.setPathToLibrary("/Users/sampleuser/Documents/Example College/Work Study/Fall 2013/EJS_5.0 beta/bin/config/");

    // Information of existing HTML files in the model
    _addHtmlPageInfo("Falling In Fluid", "_default_", "Falling In Fluid", "/users/dav/wc/mech_fluid/FallingInFluid/FallingInFluid.html");
    // Page keys must match the names the view uses to request help pages; both pages are
    // registered only under the default locale.
    _addHtmlPageInfo("Fluid Forces", "_default_", "Fluid Forces", "/users/dav/wc/mech_fluid/FallingInFluid/FluidForces.html");


    // Always true here; callers treat false as a fatal start-up failure.
    return true;
  }

  // ---------------------------------------------
  // creation
  // ---------------------------------------------

  public static JComponent getModelPane (String args[], JFrame frame) {
	    // Same set-up as main, but the model is embedded in a caller-supplied frame and run with
	    // invisible set to true.
	    if (!_common_initialization(args)) return null;
	    // "mainFrame" is passed as the start page so the view builds that window, whose component
	    // is returned below for embedding.
	    FallingInFluid model = new FallingInFluid ("mainFrame", frame, null, null, args, true);
	    return (JComponent) model._getView().getComponent("mainFrame");
	  }

  /**
   * No-argument form: no frame, URL, launcher or arguments, and invisible false.
   */
  public FallingInFluid () { this(null,null,null, null, null, false); }

  /**
   * Form used by main: only the command-line arguments, with invisible true.
   */
  public FallingInFluid (String args[]) { this(null,null,null, null, args, true); }

  /**
   * Creating the simulation builds the view and, through the reset hook, this model's ODE object,
   * so the fields must already have their initial values.
   */
  public FallingInFluid (String startPage, Frame frame, java.net.URL url, LauncherApplet aLauncher, String[] args, boolean invisible) {
    super();
    // Keeps control windows hidden while the simulation and view are being built; it is released
    // after argument processing so they appear fully set up.
    ControlWindow.setKeepHidden(true);
    __theArguments = args;
    __theApplet = aLauncher;
   	java.text.NumberFormat numberFormat = java.text.NumberFormat.getInstance();
   	if (numberFormat instanceof java.text.DecimalFormat) {
   	  ((java.text.DecimalFormat) numberFormat).getDecimalFormatSymbols().setDecimalSeparator('.');
   	}

   	// Create the simulation
   	_simulation = new FallingInFluidSimulation(this,startPage,frame,url,invisible);
   	// Arguments are applied after the simulation exists, because they may act on its windows and
   	// settings.
   	_simulation.processArguments(args);
    ControlWindow.setKeepHidden(false);
   }

  // ---------------------------------------------
  // Interface stuff
  // ---------------------------------------------

  public String _getClassEjsModel () { return _getEjsModel(); }
  public java.util.Set<String> _getClassEjsResources() { return _getEjsResources(); }
  public String _getClassModelDirectory () { return _getModelDirectory(); }

  /**
   * Null until the simulation assigns the view during its construction.
   */
  public View _getView () { return _view; }
  public Simulation _getSimulation () { return _simulation; }

  // ---------------------------------------------
  // Private Odes List
  // ---------------------------------------------

  protected Hashtable<String,EjsS_ODE> _privateOdesList = new Hashtable<String,EjsS_ODE>();

  /**
   * Gets the ODE solver
   */
  public EjsS_ODE _getODE (String name) {
    // An unknown name makes get return null, and null is returned as-is; the catch guards only
    // against a lookup exception.
    try { return _privateOdesList.get(name); }
    catch (Exception exc) { return null; }
  }

  /**
   * Gets the event solver of an ODE
   */
  public InterpolatorEventSolver _getEventSolver (String name) {
    // An unknown name leads to a NullPointerException on getEventSolver, which the catch turns
    // into a null result.
    try { return _privateOdesList.get(name).getEventSolver(); }
    catch (Exception exc) { return null; }
  }

  /**
   * Sets the solver class of an ODE solver
   */
  public void _setSolverClass (String name, Class<?> solverClass) {
    // Names are the keys the ODE objects register themselves under, here only "Falling Sphere
    // ODEs".
    try { _privateOdesList.get(name).setSolverClass(solverClass); }
    catch (Exception exc) { System.err.println("There is no ODE with this name "+name); }
  }

  /**
   * Sets the solver class of an ODE solver
   */
  public String _setSolverClass (String name, String solverClass) {
    // Rejected early because the inner overload calls trim on the name.
    if (solverClass==null) { System.err.println("Null solver class name!"); return null; }
    // Returns the fully qualified class name chosen by the inner method, or null when the ODE or
    // the solver name is unknown.
    try { return _privateOdesList.get(name).setSolverClass(solverClass); }
    catch (Exception exc) { System.err.println("There is no ODE with this name "+name); return null; }
  }

  // ---------------------------------------------
  // Simulation Control Methods
  // ---------------------------------------------

  public int _getPreferredStepsPerDisplay() { return 1; }

  /**
   * Restores every field to its declaration value and re-enables all evolution, event and
   * constraint pages. The assignments must come before the ODE object is created, because its
   * constructor pushes y, vy and t into the new solver state.
   */
  public void _resetModel() {
    _isEnabled_evolution1 = true;
    _isEnabled_evolution1_Event1 = true;
    _isEnabled_evolution1_Event2 = true;
    _isEnabled_constraints1 = true;

    // Geometry in display units: the column is L=2 tall and the sphere radius is L/20=0.1,
    // starting at y=1.5 (three quarters of the height).
    L = 2.0;
    W = L/4.0;
    cap = 0.05;
    x = 0.0;
    r = L/20.0;
    y = 3.0*L/4.0;
    vy = 0.0;
    t = 0.0;
    dt = 0.01;
    tol = 0.00000001;
    // With r=0.1, vol = 4π(0.001)/3 ≈ 0.004189 and A = π(0.01) ≈ 0.0314, computed without the
    // spatialUnit scaling that changeUnits applies.
    vol = 4.0*Math.PI*r*r*r/3.0;
    A = Math.PI*r*r;
    g = 9.8;
    viscosity = 0.001;
    rhoFluid = 1000.0;
    rhoSphere = 2000.0;
    // rho and eta mirror rhoFluid and viscosity in the scales the input fields use: rho =
    // 1000×0.001 = 1 and eta = 0.001×1000 = 1. The field callbacks convert them back.
    rho = rhoFluid*0.001;
    eta = viscosity*1000.0;
    // ms ≈ 0.004189×2000 ≈ 8.378 and mf ≈ 4.189, so at rest the net acceleration is -9.8 +
    // 9.8×4.189/8.378 = -4.9.
    ms = vol*rhoSphere;
    mf = vol*rhoFluid;
    dtStr = "10ms";
    unitStr = "0.1m";
    xUnitStr = "10 cm/unit";
    yUnitStr = "10 cm/unit";
    arrowLabel = "Fd";
    onEnd = false;
    // Scale for force arrows and their labels: g·ms·arrowUnit = 0.4, so the gravity force always
    // spans 0.4 display units. With the defaults, arrowUnit ≈ 0.4/9.8/8.378 ≈ 0.00487.
    arrowUnit = 0.4/g/ms;
    spatialUnit = 0.1;

    // Initializing the EJS ODE objects
    _ODEi_evolution1 = new _ODE_evolution1();
  }

  /**
   * Initializes every ODE registered in _privateOdesList, which after a reset holds the current
   * evolution object.
   */
  public void _initializeSolvers() {
  EjsS_ODE ode = null;
  Enumeration<EjsS_ODE> in = _privateOdesList.elements();
  while (in.hasMoreElements()) {
	    ode = in.nextElement();
	    ode.initializeSolver();
	  }
  }

  /**
   * Clears the break flag so a request from the previous run does not carry into initialization.
   */
  public void _initializeModel() {
    __shouldBreak = false;
    _initializeSolvers();
  
  }

  /**
   * Requests a plain reinitialize on the next step, as opposed to resetSolvers, which forces the
   * stronger userReinitialize.
   */
  public void _automaticResetSolvers() {
    _ODEi_evolution1.automaticResetSolver();
  }

  public void _resetSolvers() {
    _ODEi_evolution1.resetSolver();
  }

  public void _stepModel() {
    __shouldBreak = false;

    // A disabled evolution page skips integration entirely, so y, vy and t stay frozen.
    if (_isEnabled_evolution1) _ODEi_evolution1.step();
    
    if (__shouldBreak) return;
  }

  /**
   * Runs after each step and after user edits, so the periodic wrap and the Reynolds number follow
   * the latest state.
   */
  public void _updateModel() {
    __shouldBreak = false;

    if (_isEnabled_constraints1) _constraints1();
    
    if (__shouldBreak) return;
  }

  /**
   * Marks the simulation ended before dropping the ODE reference, so the stepping hooks are not
   * expected to run again.
   */
  public void _freeMemory() {
    getSimulation().setEnded();
    _ODEi_evolution1 = null;
    System.gc();
  }


  // ---------------------------------------------
  // Variables
  // ---------------------------------------------

  public double  L = 2.0;
  /**
   * The field initializers duplicate the assignments in _resetModel, so the values are consistent
   * even before the first reset.
   */
  public double  W = L/4.0;
  public double  cap = 0.05;
  public double  x = 0.0;
  public double  r = L/20.0;
  public double  y = 3.0*L/4.0;
  public double  vy = 0.0;
  public double  t = 0.0;
  public double  dt = 0.01;
  public double  tol = 0.00000001;
  public boolean  showVelocityGraph;
  public boolean  periodic;
  public double  vol = 4.0*Math.PI*r*r*r/3.0;
  public double  A = Math.PI*r*r;
  public double  g = 9.8;
  public double  viscosity = 0.001;
  public double  rhoFluid = 1000.0;
  public double  rhoSphere = 2000.0;
  public double  rho = rhoFluid*0.001;
  public double  eta = viscosity*1000.0;
  public double  ms = vol*rhoSphere;
  public double  mf = vol*rhoFluid;
  /**
   * Set by _constraints1 and by getDrag; it keeps the last value computed, including one from a
   * display callback.
   */
  public double  Re;
  public String dtStr = "10ms";
  public String unitStr = "0.1m";
  public String xUnitStr = "10 cm/unit";
  public String yUnitStr = "10 cm/unit";
  public String arrowLabel = "Fd";
  public boolean  onEnd = false;
  /**
   * Initialized from g and ms, which are declared above it, so the default is 0.4/g/ms as in
   * _resetModel.
   */
  public double  arrowUnit = 0.4/g/ms;
  public double  spatialUnit = 0.1;

  // ---------------------------------------------
  // Solving sections
  // ---------------------------------------------

  private boolean _isEnabled_evolution1 = true;
  /**
   * The event flags are read only in initializeSolver, so changing them takes effect after that
   * method runs again.
   */
  private boolean _isEnabled_evolution1_Event1 = true;
  private boolean _isEnabled_evolution1_Event2 = true;
  private boolean _isEnabled_constraints1 = true;

  // EJS Solving sections

  private _ODE_evolution1 _ODEi_evolution1;


  /**
   * Wraps the ODE for y, vy and t behind the EjsS_ODE interface. It owns the state array handed to
   * the solver and registers itself under "Falling Sphere ODEs" when constructed.
   */
  private class _ODE_evolution1 implements EjsS_ODE, VelocityVerletSavvy {
	    private SolverEngine __solver = null;
	    private InterpolatorEventSolver __eventSolver = null;
	    /**
	     * Defaults to CashKarp45; replacing it rebuilds the solver and event solver.
	     */
	    private Class<?> __solverClass   = null;

	    /**
	     * Layout [y, vy, t]; the solver integrates this array directly, and it is copied to and
	     * from the model fields around each step.
	     */
	    private double[] __state = null;
	    /**
	     * Set once the user chooses to continue past solver errors; later errors then print
	     * nothing and show no dialog.
	     */
	    private boolean __ignoreErrors = false;
	    /**
	     * True until initializeSolver runs, so the first step initializes lazily.
	     */
	    private boolean __mustInitialize      = true;
	    private boolean __isEnabled = true;
	    /**
	     * Set by resetSolver and served first in __privateStep, taking precedence over
	     * __mustReinitialize.
	     */
	    private boolean __mustUserReinitialize = false;
	    private boolean __mustReinitialize = true;

	    /**
	     * Constructor
	     */
	    _ODE_evolution1 () {
	      __solverClass  = CashKarp45.class;
	      __instantiateSolver();
	      // Registering under a fixed key means a new instance built by _resetModel replaces the
	      // previous one in the table.
	      _privateOdesList.put("Falling Sphere ODEs",this);
	    }

	    /**
	     * Get the InterpolatorEventSolver solver
	     */
	    public InterpolatorEventSolver getEventSolver() { return __eventSolver; }

	    /**
	     * Sets the solver class
	     */
	    public void setSolverClass (Class<?> solverClass) {
	      // Swapping the class forces a new solver instance, whose initialization is deferred to
	      // the next step.
	      __solverClass = solverClass;
	      __instantiateSolver();
	    }

	    /**
	     * Sets the solver class
	     */
	    public String setSolverClass (String solverClass) {
	      // Maps a loose, case-insensitive name to a solver class by substring, checked in order.
	      // For example, "Euler-Richardson" contains "euler" and "rich" and gives
	      // rk.EulerRichardson; "Dormand-Prince 8(5,3)" contains "dorm" and "8" and gives
	      // rk.Dopri853.
	      String pack = "org.opensourcephysics.numerics.ode_solvers.";
	      String _solver_name = solverClass.trim().toLowerCase();
	      String _solver_class;
	      if      (_solver_name.indexOf("euler") >= 0)  {
	        if (_solver_name.indexOf("rich") >= 0) _solver_class = pack+"rk.EulerRichardson";
	        else _solver_class = pack+"rk.Euler";
	      }
	      else if (_solver_name.indexOf("verlet") >= 0) _solver_class = pack+"symplectic.VelocityVerlet";
	      else if (_solver_name.indexOf("runge") >= 0)  _solver_class = pack+"rk.RK4";
	      else if (_solver_name.indexOf("rk4") >= 0)    _solver_class = pack+"rk.RK4";
	      else if (_solver_name.indexOf("boga") >= 0)   _solver_class = pack+"rk.BogackiShampine23";
	      else if (_solver_name.indexOf("cash") >= 0)   _solver_class = pack+"rk.CashKarp45";
	      else if (_solver_name.indexOf("fehl") >= 0)   {
	        // Any "fehl" name containing the digit 7 selects Fehlberg78; all others select
	        // Fehlberg8.
	        if (_solver_name.indexOf("7") >= 0) _solver_class = pack+"rk.Fehlberg78"; else _solver_class = pack+"rk.Fehlberg8";
	      }
	      else if ((_solver_name.indexOf("dorm") >= 0)||(_solver_name.indexOf("dopri") >= 0)) {
	        if (_solver_name.indexOf("8") >= 0) _solver_class = pack+"rk.Dopri853"; else _solver_class = pack+"rk.Dopri5";
	      }
	      else if (_solver_name.indexOf("radau") >= 0)  _solver_class = pack+"rk.Radau5";
	      else { System.err.println("There is no solver with this name "+_solver_name); return null; }
	      // A class-loading failure only prints its stack trace; the chosen name is still returned
	      // below.
	      try {
	        Class<?> _solver_class_obj = Class.forName(_solver_class);
	        setSolverClass(_solver_class_obj);
	      } catch (Exception exc) { exc.printStackTrace(); }
	      return _solver_class;
	    }

	    /**
	     * Instantiates the solver (private)
	     */
	    private void __instantiateSolver() {
	      // A new zeroed array is filled from the fields before the solver is built, so the event
	      // solver is attached to the current y, vy and t.
	      __state = new double[3];
	      __pushState();
	      try {
	        // Requires a public no-argument constructor; if instantiation fails, the stack trace
	        // is printed and __solver keeps its previous value.
	        __solver = (SolverEngine) __solverClass.getDeclaredConstructor().newInstance();
	      } catch (Exception exc) { exc.printStackTrace(); }
	      // Events and stepping go through this wrapper, which locates event roots by
	      // interpolating between steps.
	      __eventSolver = new InterpolatorEventSolver(__solver,this);
	      __mustInitialize = true;
	    }

	    /**
	     * Enables the ODE
	     */
	    public void setEnabled (boolean enable) { __isEnabled = enable; }

	    // ***********************************************************************************
	    // specific methods for different solvers
	    /**
	     * Gets the independent variable.
	     */
	    public double getIndependentVariableValue () { return __eventSolver.getIndependentVariableValue(); }

	    /**
	     * Gets the solver step size (for the VariableStepODE)
	     */
	    public double getInternalStepSize () { return __eventSolver.getInternalStepSize(); }

	    /**
	     * Determines whether the acceleration is independent
	     * of the velocity (for VelocityVerletSavvy)
	     */
	    public boolean isAccelerationIndependentOfVelocity () { return false; }
	    // ***********************************************************************************


	    /**
	     * Initializes the solver. Needed for most solvers
	     */
	    public void initializeSolver () {
	      // Pushes the fields first so the solver initializes from the current y, vy and t.
	      __pushState();
	      // Uses dt as the starting step, and every step resets the step size from dt.
	      __eventSolver.initialize(dt);
	      __eventSolver.setBestInterpolation(false);
 	      __eventSolver.setMaximumInternalSteps(10000);
	      // Events are rebuilt from the enable flags on each call, so toggling an event page takes
	      // effect through this method.
	      __eventSolver.removeAllEvents();
	      if (_isEnabled_evolution1_Event1) __eventSolver.addEvent(new _ODE_evolution1_Event1());
	      if (_isEnabled_evolution1_Event2) __eventSolver.addEvent(new _ODE_evolution1_Event2());
	      // Errors are reported through error codes rather than exceptions, and __privateStep
	      // checks those codes.
	      __eventSolver.setEstimateFirstStep(false);
	      __eventSolver.setEnableExceptions(false);
	      // The same value is used for the absolute and the relative tolerance; the default is
	      // 1e-8.
	      __eventSolver.setTolerances(tol,tol);
	      // Forces a reinitialize on the next step, so the solver restarts from the pushed state.
	      __mustReinitialize = true;
	      __mustInitialize = false;
	    }

	    /**
	     * Copies y, vy and t into __state and flags a reinitialize when any value differs. This is
	     * how edits made outside the solver, such as dragging the sphere or an event pinning it,
	     * are noticed before the next step.
	     */
	    private void __pushState () {
	        int index = 0;
	      if (__state[index] != y) __mustReinitialize = true;
	          __state[index++] = y;
	      if (__state[index] != vy) __mustReinitialize = true;
	          __state[index++] = vy;
	      if (__state[index] != t) __mustReinitialize = true;
	          __state[index++] = t;
	    }

	    /**
	     * Resets the solver, to be called when initial values change
	     */
	    public void resetSolver () { __mustUserReinitialize = true; }

	    /**
	     * Automatic reset solver
	     */
	    public void automaticResetSolver () { __mustReinitialize = true; }

	    /**
	     * Shows a YES/NO/CANCEL dialog: YES ignores all later errors, CANCEL pauses the run, and
	     * NO simply continues. In every case the solver restarts from the current state.
	     */
	    private void __errorAction() {
		if (__ignoreErrors) return;
		System.err.println(__eventSolver.getErrorMessage());
		int option = JOptionPane.showConfirmDialog(_view.getComponent(_simulation.getMainWindow()),Simulation.getEjsString("ODEError.Continue"),
		Simulation.getEjsString("Error"),JOptionPane.YES_NO_CANCEL_OPTION);
		if (option==JOptionPane.YES_OPTION) __ignoreErrors = true;
		else if (option==JOptionPane.CANCEL_OPTION) _pause();
		__mustReinitialize = true;
		}

		/**
		* Step method
		*/
		public double step() { return __privateStep(false); }

		/**
		* Step method for VariableStepODEinterface
		*/
		public double solverStep() { return __privateStep(true); }

		/**
		 * The order matters: the settings are refreshed from dt and tol, the fields are pushed
		 * into the state, and any pending reinitialize is done, with the user request first. Then
		 * one step runs and the state is copied back into the fields.
		 */
		private double __privateStep(boolean maxStep) {
		// A disabled ODE or a zero dt advances nothing and reports a step of 0.
		if (!__isEnabled) return 0.0;
		if (dt == 0.0) return 0.0;
		if (__mustInitialize) initializeSolver();
		// Applied on every step so that changing dtStr or tol takes effect without a reset.
		__eventSolver.setStepSize(dt);
		 __eventSolver.setInternalStepSize(dt);
		__eventSolver.setMaximumInternalSteps(10000);
		__eventSolver.setTolerances(tol,tol);
		__pushState();
		if (__mustUserReinitialize) {
		__eventSolver.userReinitialize();
		__mustUserReinitialize = false;
		// A user reinitialize also covers any pending automatic one, so both flags are cleared.
		__mustReinitialize = false;
		if (__eventSolver.getErrorCode() != InterpolatorEventSolver.ERROR.NO_ERROR) __errorAction();
		} else if (__mustReinitialize) {
		__eventSolver.reinitialize();
		__mustReinitialize = false;
		if (__eventSolver.getErrorCode() != InterpolatorEventSolver.ERROR.NO_ERROR) __errorAction();
		}
		// maxStep is true only for solverStep, which advances by the solver's own internal step
		// instead of the fixed dt.
		double step = ( maxStep ? __eventSolver.maxStep() : __eventSolver.step());
		int index = 0;
		    y = __state[index++];
		    vy = __state[index++];
		    t = __state[index++];
		// Checks for errors raised during the step itself, separately from errors raised during
		// reinitialization.
		if (__eventSolver.getErrorCode() != InterpolatorEventSolver.ERROR.NO_ERROR) __errorAction();
		return step;
		}

		/**
		* Gets the state for numerical evaluation.
		*/
	public double[] getState() { return __state; }

		/**
		* Gets the rate (derivative) for numerical evaluation.
		*/
		public void getRate(double[] _state,double[] _rate) {
		// Sets the last entry, the time rate, to zero first; the assignments below overwrite it
		// with 1.
		_rate[_rate.length-1] = 0.0;  // Need to set to zero the rate of all conditional variables
		int index = 0;
		double _y  = _state[index++];
		double _vy  = _state[index++];
		double _t  = _state[index++];
		    index = 0;
		    _rate[index++] = _vy;
		    // While resting on an end of a non-periodic column the acceleration is forced to 0.
		    // Otherwise it is -g plus buoyancy and drag divided by the sphere mass; for example,
		    // -4.9 at rest with the defaults.
		    _rate[index++] = onEnd && !periodic? 0.0: -g+getBouyancy()/ms+getDrag(_vy)/ms;
		    // dt/dt = 1, so t advances with the independent variable.
		    _rate[index++] = 1;
		}

		/**
		 * Bottom-contact event named "onBottom". While the sphere moves down in a non-periodic
		 * column, evaluate returns the gap y - r, which crosses zero when the sphere touches the
		 * floor. Otherwise it returns the constant 1.0, which never crosses zero.
		 */
		private class _ODE_evolution1_Event1 implements StateEvent {
		public int getTypeOfEvent () { return 0; }
		public int getRootFindingMethod () { return 1; }
		public int getMaxIterations () { return 100; }
		public String toString () { return "onBottom"; }
		public double getTolerance () { return 0.00001; }
		public double evaluate (double[] _state) {
		int index = 0;
		double _y  = _state[index++];
		double _vy  = _state[index++];
		double _t  = _state[index++];
		// !(_vy >= 0) is also true for a NaN velocity; with r=0.1 the root lies at y=0.1.
		return !(_vy >= 0) && !periodic ? _y - r: 1.0;
		};
		/** Performs the action associated with this StateEvent */
		public boolean action () {
		// Copies the solver state into the fields so the user action can edit them, then copies
		// the edited fields back so the solver continues from them.
		int index = 0;
		y = __state[index++];
		vy = __state[index++];
		t = __state[index++];
		boolean value = userDefinedAction();
		index = 0;
		__state[index++] = y;
		__state[index++] = vy;
		__state[index++] = t;
		return value;
		}
		// User defined action
		private boolean userDefinedAction() {
	// Start of action

	    onEnd = true;
	    // Pins the sphere exactly at y = r with vy = 0; getDrag tests y == r exactly, so the value
	    // must be set precisely here.
	    arrowLabel = "N";
	    y = r;
	    vy = 0;
		// End of action
		return false; // Do not stop calculating
		}
		};

		/**
		 * Top-contact event named "onTop", mirroring onBottom: while moving up it returns the gap
		 * L - y - r, which is zero when the sphere touches the top. Its action returns true, so
		 * the solver stops at the contact point.
		 */
		private class _ODE_evolution1_Event2 implements StateEvent {
		public int getTypeOfEvent () { return 0; }
		public int getRootFindingMethod () { return 1; }
		public int getMaxIterations () { return 100; }
		public String toString () { return "onTop"; }
		public double getTolerance () { return 0.00001; }
		public double evaluate (double[] _state) {
		int index = 0;
		double _y  = _state[index++];
		double _vy  = _state[index++];
		double _t  = _state[index++];
		// With the defaults, the root lies at y = 2 - 0.1 = 1.9.
		return !(_vy <= 0) && !periodic ? L - _y -r: 1.0;
		};
		/** Performs the action associated with this StateEvent */
		public boolean action () {
		int index = 0;
		y = __state[index++];
		vy = __state[index++];
		t = __state[index++];
		boolean value = userDefinedAction();
		index = 0;
		__state[index++] = y;
		__state[index++] = vy;
		__state[index++] = t;
		return value;
		}
		// User defined action
		private boolean userDefinedAction() {
	// Start of action

	    onEnd = true;
	    arrowLabel = "N";
	    // Pins the sphere exactly at y = L - r, the value getDrag compares against to return a
	    // support force.
	    y = L - r;
	    vy = 0;
		// End of action
		return true; // Stop solving
		}
		};

		};



  //----------------------------------------------
  // EJS Constraints sections
  //----------------------------------------------

  public void _constraints1() {
  // Wraps into [0, L) for y ≥ -L, because Java's % keeps the sign of the dividend. For example,
  // with L=2, y=-0.3 gives 1.7 and y=2.4 gives 0.4.
  if(periodic) y = (y+L)%(L);
  // Reynolds number in SI: the diameter 2r is converted to metres with spatialUnit. With the
  // defaults this is 20000·|vy|, so vy = -0.001 gives Re = 20.
  Re = Math.abs(2*r*spatialUnit*rhoFluid*vy/viscosity);
}


  // ---------------------------------------------
  // EJS Custom Methods
  // ---------------------------------------------

  public double getBouyancy() {
     // Upward buoyant force equal to the weight of the displaced fluid; with the defaults, 9.8 ×
     // 4.189 ≈ 41.05.
     return g*mf;
   }

   /**
    * Returns the drag force, positive upward, opposing vy. While the sphere rests on an end, it
    * instead returns the contact force that balances the net weight.
    */
   public double getDrag(double vy) {

     if(onEnd)
     {
       // Net downward weight g(ms - mf); with the defaults, 9.8 × 4.189 ≈ 41.05.
       double ma = g*(ms-mf);
       // A heavier sphere resting on the floor gets an upward force of ma; a lighter one resting
       // at the top gets a negative (downward) force. Any other resting position returns 0.
       if(y == r && ma > 0) return ma;
       else if(y == L-r && ma < 0) return ma;
       else return 0.0;
     }

     // Skips the calculation for near-zero speed or fluid density, avoiding the division by Re = 0
     // in 24/Re.
     if(Math.abs(vy) < Float.MIN_VALUE || rho < Float.MIN_VALUE) return 0;

     // Updates the shared Re field as a side effect, so drawing the arrows also changes the
     // displayed value.
     Re = 2*r*spatialUnit*rhoFluid*Math.abs(vy)/viscosity;

     // Empirical drag coefficient of a sphere as a function of the Reynolds number
     double dragCoef = 24/Re + 6/(1+Math.sqrt(Re)) + 0.4;
     // F = ½·Cd·ρ·A·vy². For Re = 20, Cd = 1.2 + 6/(1+4.472) + 0.4 ≈ 2.70. The sign is opposite to
     // vy, so falling (vy < 0) gives an upward force.
     return vy < 0.0 ? 0.5*dragCoef*rhoFluid*A*vy*vy: -0.5*dragCoef*rhoFluid*A*vy*vy;
   }

   /**
    * The label shows only while paused, and only when the sphere is moving or resting with a
    * nonzero contact force.
    */
   public boolean showDragArrowLabel() {return !_isPlaying() && (Math.abs(vy) > 0.0 || (onEnd && getDrag(vy) != 0.0));}

   /**
    * Maps the combo text to dt; an unrecognised string keeps the current dt. Each choice restarts
    * the run through resetTime.
    */
   public void changeTimeStep() {
 	                                        if (dtStr.equals("0.1s"))                                                dt = 0.1;                                        else if (dtStr.equals("10ms"))                                        dt = 0.01;                                        else if (dtStr.equals("1ms"))                                        dt = 0.001;                                         this.resetTime();
   }

   /**
    * Rescales the display unit to metres and recomputes vol, A, the masses and arrowUnit in SI; an
    * unrecognised string keeps the current unit but still recomputes. For example, "1cm" sets
    * spatialUnit to 0.01, so r=0.1 means 0.001 m, vol ≈ 4.19e-9 m³ and ms ≈ 8.38e-6 kg.
    */
   public void changeUnits() {                                                                                                if (unitStr.equals("10m"))                                            		                                                 {xUnitStr = "10 m/unit"; yUnitStr = "10 m/unit"; spatialUnit = 10;}                                  else if (unitStr.equals("1m"))                                            		                                               {xUnitStr = "1 m/unit"; yUnitStr = "1 m/unit"; spatialUnit = 1;}                                                                      else if (unitStr.equals("0.1m"))                                              		                                                {xUnitStr = "10 cm/unit"; yUnitStr = "10 cm/unit"; spatialUnit = 0.1;}                                                                  else if (unitStr.equals("1cm"))                                               		                                                {xUnitStr = "1 cm/unit"; yUnitStr = "1 cm/unit"; spatialUnit = 0.01;}                                                                   else if (unitStr.equals("1mm"))                                               		                                                {xUnitStr = "1 mm/unit"; yUnitStr = "1 mm/unit"; spatialUnit = 0.001;}                                                                  else if (unitStr.equals("0.1mm"))                                                       		{xUnitStr = "100 $\\micro$m/unit"; yUnitStr = "100 $\\micro$m/unit"; spatialUnit = 0.0001;}                                              vol = 4*Math.PI*r*r*r*spatialUnit*spatialUnit*spatialUnit/3.0;                          A = Math.PI*r*r*spatialUnit*spatialUnit;                                mf = vol*rhoFluid;                                                      ms = vol*rhoSphere;                                                     arrowUnit = 0.4/g/ms;                                                   this.resetTime();
   }

   /**
    * Restarts the fall from three quarters of the column without touching the fluid or unit
    * settings. It clears plotted data and releases any end contact.
    */
   public void resetTime() {
   	                                                    // arrowLabel goes back to "Fd" because the contact
   	                                                    // events switch it to "N".
   	                                                    t = 0;                                                                                                                y = 3*L/4;                                                                                                            vy = 0;                                                                                                               arrowLabel = "Fd";                                                                                                         _view.clearData();
   	                                                    onEnd = false;
   }

  // ---------------------------------------------
  // EJS Methods for the elements of the model
  // ---------------------------------------------

	  /* fluidDrawingPanel */

  public double _method_for_fluidDrawingPanel_minimumY() {
	    // Leaves a margin of two cap heights below the column; with cap = 0.05, the panel spans
	    // -0.1 to 2.1.
	    return -2*cap;
	  }

  public double _method_for_fluidDrawingPanel_maximumY() {
	    return L+2*cap;
	  }


	  /* fluidCylinder */

  public double _method_for_fluidCylinder_y() {
	    // In periodic mode the cylinder starts at -L and is 3L tall, covering one column height
	    // above and one below, where the copy sphere groups are drawn.
	    return periodic? -L: 0;
	  }


  public double _method_for_fluidCylinder_sizeY() {
	    return periodic? 3*L: L;
	  }


	  /* topCap */

  public boolean _method_for_topCap_visible() {
	    // End caps are drawn only when the ends act as walls, that is, when the contact events are
	    // armed.
	    return !periodic;
	  }


	  /* bottomCap */

  public boolean _method_for_bottomCap_visible() {
	    return !periodic;
	  }


	  /* sphere */

  public double _method_for_sphere_sizeX() {
	    return 2*r;
	  }


  public double _method_for_sphere_sizeY() {
	    return 2*r;
	  }


  /**
   * Releases a dragged sphere at rest, clamped so it lies inside the column; for example, y = 1.95
   * becomes 1.9. Clearing onEnd lets the solver accelerate it again.
   */
  public void _method_for_sphere_dragAction() {
	    x = 0;
	    y = Math.min(y, L-r);
	    y = Math.max(y,r);
	    vy = 0;
	    onEnd = false;
	  }


	  /* gravityArrow */

  public double _method_for_gravityArrow_x() {
	    // Offsets the gravity arrow left of centre so it does not overlap the buoyancy arrow,
	    // which sits at +0.5r.
	    return -0.5*r;
	  }


  public double _method_for_gravityArrow_sizeY() {
	    // Weight, drawn downward; arrowUnit scales all arrows so that this one spans 0.4 display
	    // units.
	    return -g*ms;
	  }


	  /* dragArrow */

  public double _method_for_dragArrow_sizeY() {
	    // Recomputed on every redraw, which also updates Re.
	    return getDrag(vy);
	  }


	  /* bouyancyArrow */

  public double _method_for_bouyancyArrow_x() {
	    return 0.5*r;
	  }


  public double _method_for_bouyancyArrow_sizeY() {
	    return getBouyancy();
	  }


	  /* gravityText */

  public double _method_for_gravityText_x() {
	    return -0.9*r;
	  }


  public double _method_for_gravityText_y() {
	    // Places the label just beyond the tip of the gravity arrow: -0.4 × 1.05 = -0.42 display
	    // units.
	    return -g*ms*arrowUnit*1.05;
	  }


  public boolean _method_for_gravityText_visible() {
	    return !_isPlaying();
	  }


	  /* bouyancyText */

  public double _method_for_bouyancyText_x() {
	    return 0.9*r;
	  }


  public double _method_for_bouyancyText_y() {
	    // With the defaults, 41.05 × 0.00487 × 1.1 ≈ 0.22, just above the tip of the buoyancy
	    // arrow.
	    return getBouyancy()*arrowUnit*1.1;
	  }


  public boolean _method_for_bouyancyText_visible() {
	    return !_isPlaying();
	  }


	  /* dragText */

  public double _method_for_dragText_x() {
	    return -0.4*r;
	  }


  public double _method_for_dragText_y() {
	    // Follows the tip of the drag arrow, so the label flips below the sphere when drag points
	    // down.
	    return getDrag(vy)*arrowUnit*1.05;
	  }


  public boolean _method_for_dragText_visible() {
	    return showDragArrowLabel();
	  }


	  /* topSphereGroup */

  public double _method_for_topSphereGroup_y() {
	    // Copy of the sphere one column height above, visible in periodic mode so that the wrap at
	    // y = L looks continuous.
	    return y+L;
	  }


	  /* sphere2 */

  public double _method_for_sphere2_sizeX() {
	    return 2*r;
	  }


  public double _method_for_sphere2_sizeY() {
	    return 2*r;
	  }


	  /* gravityArrow2 */

  public double _method_for_gravityArrow2_x() {
	    return -0.5*r;
	  }


  public double _method_for_gravityArrow2_sizeY() {
	    return -g*ms;
	  }


	  /* dragArrow2 */

  public double _method_for_dragArrow2_sizeY() {
	    return getDrag(vy);
	  }


	  /* bouyancyArrow2 */

  public double _method_for_bouyancyArrow2_x() {
	    return 0.5*r;
	  }


  public double _method_for_bouyancyArrow2_sizeY() {
	    return getBouyancy();
	  }


	  /* bottomSphereGroup */

  public double _method_for_bottomSphereGroup_y() {
	    // Copy one column height below, matching the copy placed above.
	    return y-L;
	  }


	  /* sphere22 */

  public double _method_for_sphere22_sizeX() {
	    return 2*r;
	  }


  public double _method_for_sphere22_sizeY() {
	    return 2*r;
	  }


	  /* gravityArrow22 */

  public double _method_for_gravityArrow22_x() {
	    return -0.5*r;
	  }


  public double _method_for_gravityArrow22_sizeY() {
	    return -g*ms;
	  }


	  /* dragArrow22 */

  public double _method_for_dragArrow22_sizeY() {
	    return getDrag(vy);
	  }


	  /* bouyancyArrow22 */

  public double _method_for_bouyancyArrow22_x() {
	    return 0.5*r;
	  }


  public double _method_for_bouyancyArrow22_sizeY() {
	    return getBouyancy();
	  }


	  /* startStopButton */

  public void _method_for_startStopButton_actionOn() {
	    _play();
	  }


  public void _method_for_startStopButton_actionOff() {
	    _pause();
	  }


	  /* stepButton */

  public void _method_for_stepButton_action() {
	    _step();
	  }


	  /* resetTime */

  public void _method_for_resetTime_action() {
	    resetTime();
	  }


	  /* resetButton */

  public void _method_for_resetButton_action() {
	    _reset();
	  }


	  /* densityField */

  public void _method_for_densityField_action() {
	    // Clamps the typed density to [0, 20] and converts it to kg/m³; for example, rho = 1 gives
	    // 1000. The fluid mass is then recomputed.
	    rho = Math.max(rho, 0);
	    rho = Math.min(rho,20);
	    rhoFluid = rho*1000;
	    mf = vol*rhoFluid;
	    // Releases any end contact, since a new density can reverse the sign of the net weight.
	    onEnd = false;
	  }


	  /* viscosityField */

  public void _method_for_viscosityField_action() {
	    // Clamps eta to [0, 10000] and converts it with the same 0.001 factor used in _resetModel;
	    // for example, eta = 1 gives 0.001.
	    eta = Math.max(eta, 0.0);
	    eta = Math.min(eta,10000.0);
	    viscosity = eta*0.001;
	  }


	  /* dtComboBox */

  public void _method_for_dtComboBox_action() {
	    changeTimeStep();
	  }


	  /* unitsComboBox */

  public void _method_for_unitsComboBox_action() {
	    changeUnits();
	  }


	  /* velocityPlottingPanel */

  public double _method_for_velocityPlottingPanel_maximumY() {
	    // The velocity plot's upper bound follows the time step: 20 × 0.01 = 0.2 at the default
	    // dt.
	    return 20*dt;
	  }

  /**
   * Enables or disables a page by the name the framework uses for it. Event pages need
   * initializeSolver to rebuild the event list, while the ODE page only needs a reinitialize. An
   * unmatched name prints a warning.
   */
  public void _setPageEnabled(String pageName,boolean enable) {
    boolean ok = false;
    if ("Falling Sphere ODEs".equals(pageName)) {
      ok = true;
      _isEnabled_evolution1 = enable;
      _automaticResetSolvers();
    }
    if ("onBottom".equals(pageName)) {
      ok = true;
      _isEnabled_evolution1_Event1 = enable;
      // Rebuilding also forces a reinitialize, so the solver restarts from the current fields.
      _ODEi_evolution1.initializeSolver();
    }
    if ("onTop".equals(pageName)) {
      ok = true;
      _isEnabled_evolution1_Event2 = enable;
      _ODEi_evolution1.initializeSolver();
    }
    if ("Reynolds number".equals(pageName)) {
      ok = true;
      _isEnabled_constraints1 = enable;
    }
    if (!ok) System.out.println("_setPageEnabled() warning. Page not found: "+pageName);
  }


}
