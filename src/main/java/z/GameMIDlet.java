package z;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Clase inicial del mIDlet.
 */

public class GameMIDlet extends MIDlet implements Runnable  {
	/**
	 * Ficheros que contienen el mapa de tiles para cada fondo.
	 */
	public static final String[] IMAGE_FILES = {"cfd.png", "cfi.png", "cdd.png", "cdi.png"};

	/**
	 * Ficheros que contienen definiciones de circuito.
	 */
	public static final String[] CIRCUIT_FILES = {"circuito0.ci", "circuito1.ci", "circuito2.ci", "circuito3.ci", "circuito4.ci", "circuito5.ci", "circuito6.ci", "circuito7.ci"};

	/** Número de ficheros de definición para las imágenes de los carriles. */
	public static final int IMAGE_COUNT = IMAGE_FILES.length;

	/**
	 * Pantalla principal del juego.
	 */
	public static GameScreen gameScreen;

	/**
	 * Variable de acceso a la clase Display donde se va poniendo la pantalla en primer término.
	 */
	public static Display display;

	/**
	 * Estado en el que se encuentra el juego.
	 */
	public static int state;

	/**
	 * Cadena con el número de versión de la aplicación.
	 */
	public static String version  = "";
	/**
	 * Número de coches que intervienen en una carrera.
	 */
	public static int slotCount = 8;

	/**
	 * Objeto para utilizar fuentes pixeladas.
	 */
	public static PixelFont font;

	/** Líneas de texto. */
	public static String[] textLines;

	/**
	 * Textos para menú copas y circuitos.
	 */
	public static String[] menuTexts;

	/**
	 * Valor de la propiedad pw_cu de la aplicación.
	 */
	public static String pwCu;

	/**
	 * ¿Están cargados los recursos del juego?
	 */
	private boolean resourcesLoaded = false;

	/**
	 * Circuito actual.
	 */
	public static Circuit circuit;

	/**
	 * Imágenes bidimensionales de los coches.
	 */
	public static Texture[] carFrames;

	/**
	 * Objeto modelo tridimensional de la moto del jugador.
	 */
	public static Model playerBike;

	/**
	 * Objeto modelo tridimensional de la moto con la textura Bike00.
	 */
	public static Model bike00;

	/**
	 * Todas las bidimensionales.
	 */
	public static Texture[][] bikeFrames;

	/**
	 * Todas las tridimensionales.
	 */
	public static Model[] bikes;

	/**
	 * Frame de skybox.
	 */
	public static Texture[] skyboxFrames;

	/**
	 * Objeto modelo tridimensional del skybox.
	 */
	public static Model skybox;

	/**
	 * Moto auxiliar de pantallas.
	 */
	public static Model sceneBike;

	/**  "On-game" Display. */
	public static Image displayImage;

	/**  "On-game" Dials. */
	public static Image dialsImage;

	/**
	 * Imágenes de tiles disponibles.
	 */
	public static Image[] tileImages;

	/**
	 * Números grandes.
	 * */
	public static PixelFont fontGrd;

	/**
	 * Números pequeños.
	 * */
	public static PixelFont fontPqn;

	/**
	 * Imagen GO!
	 */
	public static Image goImage;

	/**
	 * ¿Están cargados los recursos del menú?
	 */
	public static boolean menuLoaded = false;

	/** Menu background.  */
	public static Image menuBackground;

	/**
	 * Imagen de la portada.
	 */
	public static Image portada;

	/**
	 * Imagen de rayas para menú.
	 */
	public static Image stripeImage;

	/**
	 * Modelos tridimensionales para el menú.
	 */
	public static Model[] menuBikes;

	/**
	 * Ticks para indicar selección de circuito en las copas.
	 */
	public static Image ticksImage;

	/**
	 * Circuito utilizado para el menú.
	 */
	public static Circuit menuCircuit;

	/**
	 * Flags.
	 */
	public static Image flagsImage;

	/**
	 * Números normales.
	 * */
	public static PixelFont fontNormal;

	/**
	 * Trama menú.
	 */
	public static Image tramaImage;

	/**
	 * Imagen de Mapa.
	 */
	public static Image mapImage;

	/**
	 * Marcos superior e inferior.
	 */
	public static Image upFrame;
	public static Image downFrame;

	/** ¿Están cargados los recursos de victoria? */
	public boolean winLoaded = false;

	/**
	 * Coche alternativo.
	 */
	public static Model spareBike;

	/**
	 * Coche alternativo 2.
	 */
	public static Model bikeAlt;

	/**
	 * Imagen del cartel de resultados (victoria o derrota).
	 */
	public static Image resultImage;

	/** ¿Están cargados los recursos de derrota? */
	public boolean loseLoaded = false;

	/**
	 * ¿Están cargados los logos?
	 */
	public static boolean logoLoaded = false;

	/**
	 * Logo inicial.
	 */
	public static Image logoZed;

	/**
	 * Logo.
	 */
	public static Image logo;

	/* Pares (identificador, puntos) de los 8 coches. */
	public static byte[] gameData = new byte[16];
	public static byte selectedId;
	public static byte gameByte1;
	public static byte gameByte2;
	public static byte gameByte3;
	public static int coins;

	public static int hiTime;
	public static byte hiRank;

	public static byte hiA;
	public static byte hiB;

	/**
	 * Nivel y copa desbloqueados.
	 */
	private static byte unlockedLevel = 0;
	private static byte unlockedCup = 0;

	public static byte hiC;
	public static StringBuffer hiScoreName = new StringBuffer("");
    public static boolean optionA=true;
    public static boolean optionB=true;
	public static boolean soundEnabled;
	public static boolean musicEnabled;

	/**
	 * Teclas normales
	 */
	public static boolean[] keyDown = new boolean[8];
	public static byte[] keyHeld = new byte[8];
	private static byte[] keyPressCount = new byte[8];

	public static final StringBuffer typedText = new StringBuffer();
	public static int maxTextLength = 8;
	public static boolean textInputMode = false;

	/** Caracteres asociados a cada tecla numérica. */
	public static char[][] keyChars = {
			{ '0' },
			{ '1' },
			{ 'A', 'B', 'C', '2' },
			{ 'D', 'E', 'F', '3' },
			{ 'G', 'H', 'I', '4' },
			{ 'J', 'K', 'L', '5' },
			{ 'M', 'N', 'O', '6' },
			{ 'P', 'Q', 'R', 'S', '7' },
			{ 'T', 'U', 'V', '8' },
			{ 'W', 'X', 'Y', 'Z', '9' },
			{},
			{}
	};

	private static long lastKeyTime = 0;
	private static int keyCycle = 0;
	private static int lastKey = 0;

	/**
	 * Identificadores de sonidos.
	 */
	public static int[] soundIds = new int[9];

	/**
	 * Referencia estática al MIDlet.
	 */
	public static MIDlet instance;

	/**
	 * Modifies the progress indicator.
	 */
	private static void setLoadProgress(int pctg) {
		// Progress is shown only while the loading screen is current. serviceRepaints paints it
		// at once, because loading runs on this same thread.
		if (display.getCurrent() instanceof LoadingScreen) {
			LoadingScreen locScreen = (LoadingScreen) display.getCurrent();
			locScreen.progress = pctg;
			locScreen.repaint();
			locScreen.serviceRepaints();
		}
	}

	/* ************************ CARGAR RECURSOS JUEGO ************************ */
	/**
	 * Carga todos los recursos necesarios para el funcionamiento del on-game.
	 */
	public final void loadGameResources() {
		byte aux[];
		Texture locFrames[];
		Model locModels[];
		LoadingScreen locScreen;

		// The body runs at most once per load. The circuit file below is still read on every call,
		// so the chosen circuit changes even when the models are already loaded.
		while (!resourcesLoaded) {
			/*** Create and set progress screen ***/
			locScreen = new LoadingScreen();
			display.setCurrent(locScreen);
			/*** Circuit ***/
			aux = Resources.getInstance().loadBytes(Util.textureFile("Circuit"));
			setLoadProgress(10);
			locFrames = new Texture[1];
			locFrames[0] = new Texture(aux);
			setLoadProgress(20);
			/*** Modelos del circuito ***/
			locModels = new Model[12];
			loadCircuitModels(locModels, locFrames);
			setLoadProgress(30);
			/*** Create new circuit ***/
			circuit = new Circuit(locModels);
			setLoadProgress(40);

			/*** Bike ***/
			/* carga imagen de la moto. */
			locFrames = new Texture[1];
			locFrames[0] = new Texture(Resources.getInstance().loadBytes(Util.textureFile("Bike0" + (Race.chosenBike + 1))));
			/* carga objeto */
			playerBike = new Model(Resources.getInstance().loadBytes(Util.modelFile("Bike01")), locFrames);
			// Scale 1024 is applied on all three axes, so the model keeps its proportions. The
			// same value is used for each race bike.
			playerBike.transform.scale(1024, 1024, 1024);

			/* carga imagen de la moto. */
			locFrames = new Texture[1];
			locFrames[0] = new Texture(Resources.getInstance().loadBytes(Util.textureFile("Bike00")));
			/* carga objeto */
			bike00 = new Model(Resources.getInstance().loadBytes(Util.modelFile("Bike01")), locFrames);
			bike00.transform.scale(1024, 1024, 1024);

			setLoadProgress(50);

			bikes = new Model[4];
			bikeFrames = new Texture[4][];
			/* carga imagenes de las motos. */
			for (int idx = 0; idx < 4; idx++) {
				bikeFrames[idx] = new Texture[1];
				bikeFrames[idx][0] = new Texture(Resources.getInstance().loadBytes(Util.textureFile("Bike0" + (idx+1))));
				/* carga objetos de las motos. */
				bikes[idx] = new Model(Resources.getInstance().loadBytes(Util.modelFile("Bike01")), bikeFrames[idx]);
				bikes[idx].transform.scale(1024, 1024, 1024);
			}

			setLoadProgress(70);

			/*** Skybox ***/

			/* carga imagen. */
			aux =Resources.getInstance().loadBytes(Util.textureFile("Skybox"));
			skyboxFrames = new Texture[1];
			skyboxFrames[0] = new Texture(aux);
			/* carga objeto */
			skybox = new Model(Resources.getInstance().loadBytes(Util.modelFile("Skybox")), skyboxFrames);
			// The skybox is moved down and scaled very large so it surrounds the whole track.
			skybox.transform.move(0, -4096, 0);
			skybox.transform.scale(40000, 40000, 40000);

			setLoadProgress(90);

			setLoadProgress(91);

			/*** Tile images ***/
			loadTileImages();

			/*** Miscellaneous ***/
			displayImage = Resources.getInstance().loadImage("Display.png");

			dialsImage = Resources.getInstance().loadImage("dials.png");

			setLoadProgress(92);

			setLoadProgress(93);

			setLoadProgress(94);

			/* Imagen GO. */
			goImage = Resources.getInstance().loadImage("Go.png");

			setLoadProgress(99);

			/*** Done ***/
			resourcesLoaded = true;
		}
		// Chooses the circuit definition by Race.circuitNumber, which must be a valid index into
		// CIRCUIT_FILES (0 to 7).
		circuit.load(Resources.getInstance().loadBytes(CIRCUIT_FILES[Race.circuitNumber]));
	}

	/**
	 * Carga las imágenes para el tileado del carril.
	 */
	private static void loadTileImages() {
		tileImages = new Image[IMAGE_COUNT];

		for(int idx=0; idx<IMAGE_COUNT; idx++)
			tileImages[idx] = Resources.getInstance().loadImage(IMAGE_FILES[idx]);
	}

	/**
	 * Carga los modelos tridimesionales utilizados en el circuito.
	 */
	private static void loadCircuitModels(Model[] p_ObjMdls, Texture[] p_Frames) {
		int locAux;

		locAux = 0;

		/* La primera posición queda vacía. */
		p_ObjMdls[locAux++] = null;
		p_ObjMdls[locAux++] = new Model   (Resources.getInstance().loadBytes(Util.modelFile("boxes"        )), p_Frames);
		p_ObjMdls[locAux++] = new Model   (Resources.getInstance().loadBytes(Util.modelFile("easyTurn_01")),       p_Frames);
		p_ObjMdls[locAux++] = new Model   (Resources.getInstance().loadBytes(Util.modelFile("easyTurn_02")),       p_Frames);
		p_ObjMdls[locAux++] = new Model   (Resources.getInstance().loadBytes(Util.modelFile("easyTurn_03")),       p_Frames);
		p_ObjMdls[locAux++] = new Model   (Resources.getInstance().loadBytes(Util.modelFile("hardTurn_01")),       p_Frames);
		p_ObjMdls[locAux++] = new Model   (Resources.getInstance().loadBytes(Util.modelFile("hardTurn_02")),       p_Frames);
		p_ObjMdls[locAux++] = new Model   (Resources.getInstance().loadBytes(Util.modelFile("slope"        )), p_Frames);
		p_ObjMdls[locAux++] = new Model   (Resources.getInstance().loadBytes(Util.modelFile("straight"     )), p_Frames);
		p_ObjMdls[locAux++] = new Model   (Resources.getInstance().loadBytes(Util.modelFile("turn180_01"   )), p_Frames);
		p_ObjMdls[locAux++] = new Model   (Resources.getInstance().loadBytes(Util.modelFile("turn180_02"   )), p_Frames);
		p_ObjMdls[locAux++] = new Model   (Resources.getInstance().loadBytes(Util.modelFile("turn180_03"   )), p_Frames);

		// Every track model gets the same scale and vertical offset, so the pieces line up with
		// each other.
		for(int idx=1; (idx<12); idx++)
			if (p_ObjMdls[idx] != null) {
				p_ObjMdls[idx].transform.scale(15000, 15000, 15000);
				p_ObjMdls[idx].transform.move(0, 700, 0);
			}
	}
	/* ************************ EXTINGUIR RECURSOS JUEGO ************************ */
	/**
	 * Unloads all game resources.
	 */
	public final void unloadGameResources() {
		System.out.println("unloadGameResources - 1");
		/*** Circuit ***/
		if (circuit.models != null) {
			for(int i = 0; i < circuit.models.length; i++)
				if (circuit.models[i] != null) circuit.models[i] = null;
			circuit.models = null;
		}
		circuit = null;

		/* Frames. */
		System.out.println("unloadGameResources - 2");
		if (carFrames != null) {
			carFrames = null;
		}

		/* Playerbike. */
		System.out.println("unloadGameResources - 3");
		if (playerBike != null) {
			playerBike = null;
		}

		/*** Tile images ***/
		tileImages = null;

		dialsImage = null;

		System.out.println("unloadGameResources - 4");
		if (sceneBike != null) {
			sceneBike = null;
		}

		System.out.println("unloadGameResources - 5");
		/* Frames. */
		if (bikeFrames != null) {
			int i;
			for (i = 0; i < 4; i++) {
				for (int j = 0; j < bikeFrames[i].length; j++) {
					if (bikeFrames[i][j] != null) {
						bikeFrames[i][j] = null;
					}
				}
				bikeFrames[i] = null;
			}
			bikeFrames = null;
		}

		System.out.println("unloadGameResources - 6");
		/* Bikes. */
		if (bikes != null) {
			for (int i = 0; i < 4; i++)
				if (bikes[i] != null) bikes[i] = null;
			bikes = null;
		}

		System.out.println("unloadGameResources - 7");
		/* skyboxFrames. */
		if (skyboxFrames != null) {
			for (int i = 0; i < skyboxFrames.length; i++) {
				skyboxFrames[i] = null;
			}
			skyboxFrames = null;
		}
		if (skybox != null) {
			skybox = null;
			// Clears the renderer's reference to the skybox as well, so the model can actually be freed.
			Renderer.setSky(null);
		}

		/*** Miscellaneous ***/
		displayImage = null;
		goImage = null;

		// All references are dropped first, so this collection can reclaim the game's models and
		// images before the next screen loads.
		System.gc();

		/*** Done ***/
		resourcesLoaded = false;
		System.out.println("unloadGameResources - ON EXIT");
	}

	/**
	 * Carga los recursos del menú.
	 */
	public static void loadMenuResources() {
		while (!menuLoaded) {
			/*** Create and set progress screen ***/
			LoadingScreen locScreen = new LoadingScreen();
			display.setCurrent(locScreen);

			Texture[][] locBikesFrames;
			int idx;

			/*** Bike ***/
			/* Modelos tridimensionales. */
			menuBikes = new Model[4];
			locBikesFrames = new Texture[4][];

			/* carga imagenes de las motos. */
			for(idx=0; (idx<4); idx++) {
				locBikesFrames [idx] = new Texture[1];
				locBikesFrames [idx][0] = new Texture (Resources.getInstance().loadBytes(Util.textureFile("Bike0" + (idx+1))));
				menuBikes [idx] = new Model (Resources.getInstance().loadBytes(Util.modelFile("Bike01")), locBikesFrames [idx]);
				menuBikes[idx].transform.scale(3000, 3000, 3000);
			}

			/** Circuito carrera. Carga los modelos tridimensionales del circuito. */
			Model[] locModels = new Model[12];
			int locAux = 0;

			locModels[locAux++] = null;
			locModels[locAux++] = new Model (Resources.getInstance().loadBytes(Util.modelFile("m_boxes"        )), null);
			locModels[locAux++] = new Model (Resources.getInstance().loadBytes(Util.modelFile("m_easyTurn_01" )), null);
			locModels[locAux++] = new Model (Resources.getInstance().loadBytes(Util.modelFile("m_easyTurn_02" )),          null);
			locModels[locAux++] = new Model (Resources.getInstance().loadBytes(Util.modelFile("m_easyTurn_03" )),          null);
			locModels[locAux++] = new Model (Resources.getInstance().loadBytes(Util.modelFile("m_hardTurn_01" )),          null);

			setLoadProgress(10);

			locModels[locAux++] = new Model (Resources.getInstance().loadBytes(Util.modelFile("m_hardTurn_02" )),          null);
			locModels[locAux++] = new Model (Resources.getInstance().loadBytes(Util.modelFile("m_slope"        )),    null);
			locModels[locAux++] = new Model (Resources.getInstance().loadBytes(Util.modelFile("m_straight"     )),          null);
			locModels[locAux++] = new Model (Resources.getInstance().loadBytes(Util.modelFile("m_turn180_01"   )),           null);
			locModels[locAux++] = new Model (Resources.getInstance().loadBytes(Util.modelFile("m_turn180_02"   )),           null);
			setLoadProgress(20);

			locModels[locAux++] = new Model (Resources.getInstance().loadBytes(Util.modelFile("m_turn180_03"   )),           null);
			setLoadProgress(30);

			// This loop starts at 1 and does not check for null, so slots 1 to 11 must all be
			// filled above.
			for(idx=1; (idx< locModels.length); idx++)
				locModels[idx].transform.scale(16000, 16000, 16000);

			/*** Create new circuit. Create scene ***/
			menuCircuit = new Circuit (locModels);
			menuCircuit.load(Resources.getInstance().loadBytes("circuito0.ci"));
 			menuBackground = Resources.getInstance().loadImage("menuBackground.png");

			/* Imagen de rayas para fondo. Trama. */
			setLoadProgress(50);
			stripeImage = Image.createImage(20, 20);
			Graphics locGraphics = stripeImage.getGraphics();

			locGraphics.setClip(0, 0, stripeImage.getWidth(), stripeImage.getHeight());
			locGraphics.setColor(0x000000);
			locGraphics.fillRect(0, 0, stripeImage.getWidth(), stripeImage.getHeight());
			locGraphics.setColor(0x4A4A4A);
			// Starting x at minus the height lets the diagonal lines also cover the left part of
			// the square. Lines are 2 pixels apart, which gives the stripe pattern.
			for(idx=-(locAux = stripeImage.getHeight()); (idx<stripeImage.getWidth()); idx += 2)
				locGraphics.drawLine(idx, 0, idx+locAux, locAux);

			setLoadProgress(70);

			/* Banderas. */
			flagsImage = Resources.getInstance().loadImage("flags.png");

			/* upFrame. */
			upFrame = Resources.getInstance().loadImage("upframe.png");

			downFrame = Resources.getInstance().loadImage("downframe.png");

			setLoadProgress(75);

			setLoadProgress(80);

			tramaImage = Resources.getInstance().loadImage("trama.png");

			setLoadProgress(90);
			/* Portada. */
			portada = Resources.getInstance().loadImage("Portada.png");

			setLoadProgress(95);

			mapImage = Resources.getInstance().loadImage("Map.png");

			menuLoaded = true;

			setLoadProgress(100);

			System.out.println("loadMenuResources - 8");
		}
	}

	/* ************************ EXTINGUIR RECURSOS MENÚ ************************ */
	public static void unloadMenuResources() {
		/* Modelos de menú. */
		if (menuBikes != null) {
			for (int i = 0; i < 4; i++)
				menuBikes[i] = null;
			menuBikes = null;
		}

		if (menuCircuit != null) {
			if (menuCircuit.models != null) {
				for(int i = 0; i < menuCircuit.models.length; i++)
					if (menuCircuit.models[i] != null) menuCircuit.models[i] = null;
				menuCircuit.models = null;
			}

			menuCircuit = null;
		}

		menuBackground = null;
		stripeImage=null;
		flagsImage = null;

		tramaImage = null;
		portada = null;
		mapImage = null;
		menuLoaded = false;
	}

	/* ************************ CARGAR RECURSOS VICTORIA ************************ */

	public final void loadWinResources() {
		if (!winLoaded) {
			/*** Create and set progress screen ***/
			LoadingScreen locScreen = new LoadingScreen();
			display.setCurrent(locScreen);

			/**
			 * Imagen del cartel con los resultados. Victory screen.
			 */
			resultImage = Resources.getInstance().loadImage("win.png");

			setLoadProgress(30);

			setLoadProgress(70);

			setLoadProgress(90);

			setLoadProgress(100);

			/* Carga la copa. */
			Resources.getInstance().loadImage("Copa.png");
		}
		winLoaded = true;
	}
	/* ************************ EXTINGUIR RECURSOS VICTORIA ************************ */

	public final void unloadWinResources() {
		if (spareBike != null)
			spareBike = null;

		if (bikeAlt != null)
			bikeAlt = null;

		if (playerBike != null) {
			playerBike = null;
		}

		if (circuit != null) {
			if (circuit.models != null) {
				for(int i = 0; i < circuit.models.length; i++)
					if (circuit.models[i] != null) circuit.models[i] = null;
				circuit.models = null;
			}
			circuit = null;
		}

		if (skybox != null) {
			skybox = null;
			Renderer.setSky(null);
		}

		winLoaded = false;
	}

	/* ************************ CARGAR RECURSOS DERROTA ************************ */
	public final void loadLoseResources() {
		if (!loseLoaded) {
			System.out.println("loadChampionshipLostResources - On enter");

			/*** Create and set progress screen ***/
			LoadingScreen locScreen = new LoadingScreen();
			display.setCurrent(locScreen);

			/***
			 * Imagen cartel de resultados. Lose screen.
			 ***/
			resultImage = Resources.getInstance().loadImage("lose.png");
		}

		loseLoaded = true;
		System.out.println("loadChampionshipLostResources - On Exit");
	}

	/* ************************ EXTINGUIR RECURSOS DERROTA ************************ */

	public final void unloadLoseResources() {
		resultImage = null;

		if (playerBike != null) {
			playerBike = null;
		}

		if (bikeAlt != null)
			bikeAlt = null;

		if (circuit != null) {
			if (circuit.models != null) {
				for(int i = 0; i < circuit.models.length; i++)
					if (circuit.models[i] != null) circuit.models[i] = null;
				circuit.models = null;
			}
			circuit = null;
		}

		if (skybox != null) {
			skybox = null;
			Renderer.setSky(null);
		}

		loseLoaded = false;
	}

	public static void loadLogo () {
		if (!logoLoaded) {
			logoZed = Resources.getInstance().loadImage("Logo_zed.png");
			logo = Resources.getInstance().loadImage("logo.png");
			logoLoaded = true;
		}
	}

	public static void unloadLogo() {
		logoZed = null;
		logo = null;
		logoLoaded = false;
	}

	/* ******************************* REGISTROS ********************************* */
	public static void saveRecord(String p_RecordName, ByteArrayOutputStream p_Stream) {
		RecordStore locRecStore = null;
		try {
			locRecStore = RecordStore.openRecordStore(p_RecordName, true);
			RecordEnumeration locEnum = locRecStore.enumerateRecords(null,null,false);

			/* delete record */
			while(locEnum.hasNextElement())
				locRecStore.deleteRecord(locEnum.nextRecordId() );

			byte[] locBytes = p_Stream.toByteArray();
			locRecStore.addRecord(locBytes, 0, locBytes.length);
			p_Stream.close();
		} catch (Exception locEx) {
			locEx.printStackTrace();
		} finally {
			/* close the store also when deleting or adding failed */
			try {
				if (locRecStore != null)
					locRecStore.closeRecordStore();
			} catch (Exception locEx) {
			}
		}
	}

	/**
	 * Returns null when the store does not exist (it is opened without create) or has no record,
	 * because both cases throw inside the try. The returned stream is in memory, so closing the
	 * store first is fine.
	 */
	public static DataInputStream openRecord(String p_RecordName) {
		try {
			RecordStore locRecStore;
			locRecStore = RecordStore.openRecordStore(p_RecordName, false);

			RecordEnumeration locEnum = locRecStore.enumerateRecords(null, null, false);
			ByteArrayInputStream locByteStr = new ByteArrayInputStream(locEnum.nextRecord());
			DataInputStream locStream = new DataInputStream(locByteStr);
			locRecStore.closeRecordStore();
			return locStream;
		} catch (Exception locEx) {
			return null;
		}
	}

	/**
	 * Returns false when no saved data exists, or when the record is shorter than the layout needs
	 * (readByte or readInt throws at end of stream).
	 */
	public static boolean loadGameData() {
		try {
			DataInputStream locStream = openRecord("gameData");

			if (locStream == null)
				return false;

			// The read order must match saveGameData exactly: 16 bytes of pairs, four bytes, the
			// coins int, then level and cup, 26 bytes in all. Adding a field on only one side
			// shifts every later value.
			locStream.read(gameData);
			selectedId = locStream.readByte();
			gameByte1 = locStream.readByte();
			gameByte2 = locStream.readByte();
			gameByte3 = locStream.readByte();
			coins = locStream.readInt();
			unlockedLevel = locStream.readByte();
			unlockedCup = locStream.readByte();
			locStream.close();

			return true;
		} catch (Exception locEx) {
			locEx.printStackTrace();
			return false;
		}
	}

	/**
	 * Guarda los datos de partida.
	 */
	public static void saveGameData() {
		try {
			ByteArrayOutputStream locBStream = new ByteArrayOutputStream();
			DataOutputStream locStream = new DataOutputStream(locBStream);

			// Writes the layout that loadGameData reads back. Keep the two in step.
			locStream.write(gameData);
			locStream.writeByte(selectedId);
			locStream.writeByte(gameByte1);
			locStream.writeByte(gameByte2);
			locStream.writeByte(gameByte3);
			locStream.writeInt(coins);
			locStream.writeByte(unlockedLevel);
			locStream.writeByte(unlockedCup);
			saveRecord("gameData", locBStream);
		} catch (Exception locEx) {
			locEx.printStackTrace();
		}
	}

	public static boolean loadHiScores() {
		try {
			DataInputStream locStream = openRecord("HiScoresData");

			if (locStream != null) {
				hiRank  = locStream.readByte();
				hiTime  = locStream.readInt ();
				hiA     = locStream.readByte();
				hiB     = locStream.readByte();
				hiC 	 =	locStream.readByte();
				// Clears the shared buffer before inserting, so the loaded name replaces the old
				// one rather than adding to it.
				hiScoreName.delete(0, hiScoreName.length());
				hiScoreName.insert(0, locStream.readUTF());
				System.out.println(hiScoreName);
				locStream.close();
			} else
			{
				// Defaults for a first run. hiTime starts at Integer.MAX_VALUE so that any real
				// time is lower.
				hiRank = -1;
				hiTime = Integer.MAX_VALUE;
				hiA = 0;
				hiB = 0;
				hiC = -1;

				hiScoreName.delete(0, hiScoreName.length());
				// Saving the defaults creates the store, so later opens of HiScoresData find a
				// record.
				saveHiScores();
				return false;
			}

			return true;
		} catch (Exception locEx) {
			locEx.printStackTrace();
			return false;
		}
	}

	/**
	 * The level stops at 3 and the cup at 2. Further unlocks leave the value unchanged.
	 */
	public final static void unlockLevel() {
		if (unlockedLevel < 3) {
			unlockedLevel++;
		}
	}

	public final static void unlockCup() {
		// Last cup?
		if (unlockedCup < 2)
			unlockedCup++;
	}

	public final static byte getCup() {
		return unlockedCup;
	}

	public final static byte getLevel() {
		return unlockedLevel;
	}

	public static void saveHiScores() {
		try {
			ByteArrayOutputStream locBStream = new ByteArrayOutputStream();
			DataOutputStream locStream = new DataOutputStream(locBStream);

            // Field order must match loadHiScores: rank byte, time int, three bytes, then the name
            // as modified UTF-8.
            locStream.writeByte(hiRank);
            locStream.writeInt(hiTime);
            locStream.writeByte(hiA);
            locStream.writeByte(hiB);
            locStream.writeByte(hiC);
            locStream.writeUTF(hiScoreName.toString());

			saveRecord("HiScoresData", locBStream);
		} catch (Exception locEx) {
			locEx.printStackTrace();
		}
	}

	/**
	 * Record layout: a short holding the entry count, followed by that many shorts. A count of 0
	 * gives an empty array.
	 */
	public static short[] loadGhost(int p_GhostName) {
		try {
			DataInputStream locStream = openRecord("ghost" + p_GhostName);

			if (locStream == null)
				return null;

			short [] locPos = new short[locStream.readShort()];

			for(int idx=0; (idx<locPos.length); )
				locPos[idx++] = locStream.readShort();

			locStream.close();
			return locPos;
		} catch (Exception locEx) {
			locEx.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads only the leading count short, and that count serves as the ghost's time. A missing
	 * ghost gives Short.MAX_VALUE, so the first ghost saved for a name always counts as an
	 * improvement.
	 */
	public static short loadGhostTime(int p_GhostName) {
		try {
			DataInputStream locStream = openRecord("ghost" + p_GhostName);

			if (locStream == null)
				return Short.MAX_VALUE;

			short locTime = locStream.readShort();
			locStream.close();
			return locTime;
		} catch (Exception locEx) {
			locEx.printStackTrace();
			return Short.MAX_VALUE;
		}
	}

	public static void saveGhost(int p_GhostName, short[] p_Pos) {
		try {

			short locPrevTime = loadGhostTime(p_GhostName);

			/* grabar solo si no empeora el tiempo */
			if (locPrevTime < p_Pos.length) return;

			ByteArrayOutputStream locBStream = new ByteArrayOutputStream();
			DataOutputStream locStream = new DataOutputStream(locBStream);

			// The length is written as a short, so it must fit in a short to read back correctly.
			locStream.writeShort(p_Pos.length);

			for(int idx=0; (idx<p_Pos.length); )
				locStream.writeShort(p_Pos[idx++]);

			saveRecord("ghost" + p_GhostName, locBStream);
		} catch (Exception locEx) {
			locEx.printStackTrace();
		}
	}

//AUX

	/* ***************** ORDEN DE COCHES ****************** */
	private static void swapCars(int p_Pos1, int p_Pos2) {
		// Swaps the two bytes of pair p_Pos1 with the two bytes of pair p_Pos2. For example, pairs
		// 1 and 3 swap bytes 2-3 with bytes 6-7.
		byte locTemp1 = gameData[p_Pos1 * 2];
		byte locTemp2 = gameData[p_Pos1 * 2+1];

		gameData[p_Pos1 * 2  ] = gameData[p_Pos2 * 2  ];
		gameData[p_Pos1 * 2+1] = gameData[p_Pos2 * 2+1];

		gameData[p_Pos2 * 2  ] = locTemp1;
		gameData[p_Pos2 * 2+1] = locTemp2;
	}

	/**
	 * Selection sort of the 8 (id, points) pairs in gameData by points, highest first. Pair n
	 * holds its id at n*2 and its points at n*2+1. Points are compared as signed bytes.
	 */
	public static void sortCars() {
		int  locMaxInd;
		byte locMaxVl;

		for(int i = 0 ; i < slotCount; i++) {
			locMaxVl  = gameData[i * 2 + 1];
			locMaxInd = i;
			// The scan starts at i, so on a tie the pair already at position i stays there. Only a
			// strictly greater value moves another pair forward.
			for(int j = i; j < slotCount; j++) {
				if (gameData[j * 2 + 1] > locMaxVl) {
					locMaxVl = gameData[j * 2 + 1];
					locMaxInd = j;
				}
			}
			// Moves id and points together, so each id stays paired with its own points.
			swapCars(locMaxInd, i);
		}
	}

	public static byte getSelectedValue() {
		int idx;
		// Linear search for the pair whose id byte equals selectedId. The result is that pair's
		// points byte.
		for(idx = 0; ((idx<slotCount) && (gameData[idx*2] != selectedId)); idx++)
			;
		return (gameData[idx*2+1]);
	}

//TECLAS

	private static int keyToDigit(int key)
	{
		// Returns -1 for anything other than the ASCII digits '0' to '9'.
		switch (key)
		{
			case '0': return 0;
			case '1': return 1;
			case '2': return 2;
			case '3': return 3;
			case '4': return 4;
			case '5': return 5;
			case '6': return 6;
			case '7': return 7;
			case '8': return 8;
			case '9': return 9;
		}
		return -1;
	}

	public static void onKey(int key, int gameKey, boolean state)
	{
		// Traduce el código recibido a un índice de tecla.
		int idx = -1;
		// Maps the received gameKey codes to the 8 slots shared by keyDown, keyHeld and
		// keyPressCount. Any other code changes no slot.
		switch (gameKey)
		{
			case -7: idx = 6; break;
			case -6: idx = 5; break;
			case Canvas.UP:    idx = 0; break;
			case Canvas.LEFT:  idx = 3; break;
			case Canvas.RIGHT: idx = 2; break;
			case Canvas.DOWN:  idx = 1; break;
			case Canvas.FIRE:  idx = 4; break;
			case Canvas.KEY_NUM9: idx = 7; break;
		}

		if (idx != -1)
			keyDown[idx] = state;

		if (state)
		{
			// Counts presses between calls to updateKeyHeld, so short taps are not lost even when
			// the key is already released.
			if (idx != -1)
				keyPressCount[idx]++;
			if (textInputMode)
			{
				// Borrado del último carácter
				if (key == -8 && typedText.length() > 0)
				{
					typedText.deleteCharAt(typedText.length() - 1);
					lastKey = 0;
				}

				int digit = keyToDigit(key);
				if (digit != -1)
				{
					long now = System.currentTimeMillis();
					char[] chars = keyChars[digit];
					// Keys with no characters, 0 and 1 excepted, produce no input and stop
					// processing here.
					if (chars.length == 0) return;

					// Multi-tap input. The same digit key pressed again within 500 ms replaces the
					// last character with the next one in that key's list. For example, pressing 2
					// twice quickly gives 'B'; pressing it three times gives 'C'.
					if ((now - lastKeyTime < 500) && lastKey == key)
					{
						keyCycle = Util.mod(keyCycle + 1, chars.length);
						typedText.deleteCharAt(typedText.length() - 1);
					} else
					{
						keyCycle = 0;
					}

					// Once maxTextLength characters are typed, further new characters are dropped.
					// A repeat tap still deletes the last character and appends its replacement,
					// so cycling keeps working at the limit.
					if (typedText.length() < maxTextLength)
						typedText.append(chars[keyCycle]);
					lastKeyTime = now;
					lastKey = key;
				}
			}
		}
	}

	/**
	 * Turns pending press counts into keyHeld values and empties the counts. Each count n adds n +
	 * (n-1) + ... + 1. For example, 3 pending presses give keyHeld 6 and a single press gives 1.
	 */
	public static void updateKeyHeld()
	{
		for(int i = 0; i < 8; i++)
			keyHeld[i] = 0;
		for(int i = 0; i < 8; i++)
		{
			while (keyPressCount[i] > 0)
			{
				keyHeld[i] += keyPressCount[i]--;
			}
		}
	}

	/**
	 * Clears all three key tables at once, so no press survives into the next screen.
	 */
	public static void resetKeys()
	{
		for(int i = 0; i < 8; i++)
		{
			keyPressCount[i] = 0;
			keyHeld[i] = 0;
			keyDown[i] = false;
		}
	}

	/* ************************** TEXTOS Copas y Circuitos only. ************************** */

    /**
     * Rellena un array con las líneas del fichero indicado en p_ResourceName.
     */
    public final static String[] readLines(String p_ResourceName)
	{
		byte[] locData;

		// ISO-8859-1 maps each byte to one character, so the lines can be split byte by byte.
		String charset="ISO-8859-1";
		try {
			locData = Resources.getInstance().loadBytes(p_ResourceName);

			String [] locRet;
			Vector    locVect = new Vector();
			ByteArrayInputStream locIStream;
			ByteArrayOutputStream locOStream = new ByteArrayOutputStream();
			int locChar;

            /* Use input stream to read from. */
            locIStream = new ByteArrayInputStream(locData);

			/* Read one line of text from the input stream. */
			while( (locChar = locIStream.read()) != -1) {
				/* write characters to the output stream, if they are not line separators */
				if (locChar != '\n')
					locOStream.write(locChar);

				/* did we finish reading the current line? */
				if (locChar == '\n') {
					locVect.addElement(new String(locOStream.toByteArray(), charset));
					locOStream.reset();
				}
			}
			/* the last line may have no line separator */
			if (locOStream.size() > 0)
				locVect.addElement(new String(locOStream.toByteArray(), charset));

			/* Copy vector values to array */
			locRet = new String[locVect.size()];
			for(int idx=0; (idx < locVect.size()); idx++) {
				locRet [idx] = (String)locVect.elementAt(idx);
				// Removes the '\r' left by CRLF line ends.
				if (locRet[idx].endsWith("\r"))
					locRet[idx] = locRet[idx].substring(0, locRet[idx].length() - 1);
			}

			return locRet;
		} catch (Exception locEx) {
			// Any failure, including a missing resource, gives null rather than an empty array.
			return null;
		}
	}

//END AUX

	/**
	 * Construye el objeto.
	 */
	public GameMIDlet(){
		// -1 marks a sound slot with nothing loaded.
		for (int i=0;i<soundIds.length;i++){
			soundIds[i]=-1;
		}
		/* static reference to this mIDlet */
		instance = this;

		version = getAppProperty("MIDlet-Version");
		pwCu = getAppProperty("pw_cu");

		loadHiScores();
		// Si no hay alias guardado, se toma el de las propiedades de la aplicación.
		String alias = this.getAppProperty("zedalias");
		if (hiScoreName.toString().compareTo("")==0 && alias != null)
			{
			hiScoreName.insert(0, alias);
			saveHiScores();
		}

		/* Load sound states. */
		SoundSettings.load(this);
		SoundSettings.soundSetting = SoundSettings.loadSetting(0);
		soundEnabled = SoundSettings.soundOn;
		SoundSettings.musicSetting = SoundSettings.loadSetting(1);
		musicEnabled = SoundSettings.musicOn;

		display = Display.getDisplay(this);
		font = PixelFont.load(Resources.getInstance().loadBytes("font.nfont"));

		fontGrd = PixelFont.load(Resources.getInstance().loadBytes("nmgrd.nfont"));

		fontPqn = PixelFont.load(Resources.getInstance().loadBytes("nmpqn.nfont"));

		fontNormal = PixelFont.load(Resources.getInstance().loadBytes("Fnormal.nfont"));

		ticksImage = Resources.getInstance().loadImage("Ticks.png");

		soundIds[0] = Sound.getInstance().load("numetal.mid");

		display = Display.getDisplay(this);
		Thread locTh = new Thread(this);
		locTh.start();
	}

	public void startApp() {}

	public void pauseApp() {
		// Acts only during a race (state 2) and only while GameScreen.paused is false, so repeated
		// pauses do not repeat the call.
		if (state == 2) {
			if (!GameScreen.paused) {
				GameScreen.paused = true;
				GameScreen.current.race.setPhase(5);
			}
		}
	}

	public void destroyApp(boolean unconditional) {}

	/**
	 * State machine. 0 exits, 1 starts, 2 runs a race, 3 the menu, 4 the victory screen, 5 the
	 * defeat screen and 6 the logos. Each screen's loop returns when the screen ends, and the next
	 * state must be set by then. Resources are released right after each screen.
	 */
	public void run() {
		state = 1;

		// El estado 0 termina la aplicación.
		while(state != 0) {
			switch(state) {
				/* Inicio. */
				case 1:
					state = 6;
					Race.raceNumber = 0;
					break;
				/* Menú. */
				case 3:
					loadMenuResources();
					Util.startScreen(0);
					gameScreen = new GameScreen();
					display.setCurrent(gameScreen);
					Util.playMusic(soundIds[0]);
					gameScreen.loop();
					unloadMenuResources();
					Sound.getInstance().stop(soundIds[0]);
					break;
				/* Logos. */
				case 6:
					loadLogo();
					gameScreen = new GameScreen();
					display.setCurrent(gameScreen);

					gameScreen.startTime = System.currentTimeMillis();
					gameScreen.loop();
					unloadLogo();
					// The logos always lead to the menu, and the logos run only once.
					state = 3;
					break;
				/* Victoria. */
				case 4:
					loadWinResources();
					Util.startScreen(0);
					gameScreen = new GameScreen();
					display.setCurrent(gameScreen);
					gameScreen.loop();
					unloadWinResources();
					break;
				/* Derrota. */
				case 5:
					loadLoseResources();
					Util.startScreen(0);
					gameScreen = new GameScreen();
					display.setCurrent(gameScreen);
					gameScreen.loop();
					unloadLoseResources();
					break;
				/* Partida. */
				case 2:
					Util.startScreen(0);
					loadGameResources();
					gameScreen = new GameScreen();
					display.setCurrent(gameScreen);
					gameScreen.loop();
					unloadGameResources();
					break;
			}
		}
		exit();
	}

	public final void exit(){
		try {
			destroyApp(false);
			notifyDestroyed();
		} catch (Exception locEx) {
			locEx.printStackTrace();
		}
	}
}
