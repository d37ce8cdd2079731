/*
 * Prepares the program's global state at start-up, storing results in static fields of Config and
 * MainCanvas and in the three fields here. init fills first-run defaults, switches off the splash
 * screen when its image is missing, reads the names of optional shell folders, and loads the
 * colour scheme. loadResources then builds icons, message texts and list layout, and loadFrames
 * builds three fonts tinted with scheme colours. Order matters: init must run before loadTexts and
 * loadFrames, because loadColorScheme fills schemeNames and Config.colors. loadIcons and
 * resetState read MainCanvas size fields, so those must be set first.
 */
package Centurion.files;

import Centurion.MainMidlet;
import Centurion.lib.ImageTools;
import Centurion.lib.ResourceReader;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Holds only static members, so every call changes shared global state rather than per-object
 * state.
 */
public final class Startup {

    /**
     * Filled by loadColorScheme, with index 0 from 1.csc and index 1 from 2.csc; loadTexts copies
     * both into messages 16 and 17.
     */
    public static String[] schemeNames;        //Имена считанных цветовых схем
    /**
     * Written by parseColorScheme only when it reaches the CR ending the name line, so after a
     * failed parse it can still hold an earlier scheme's name.
     */
    public static String schemeName;           //Имя текущей цветовой схемы.
    /**
     * Cleared at the start of every parseColorScheme call and set true only when exactly 45
     * numbers were stored, so it reflects the latest parse alone.
     */
    public static boolean schemeOk = true;    //Признак успешного разбора
    //цветовой схемы

    //Инициализация параметров
    public static final void init() throws Exception {
        //Если это пеовая загрузка программы(или все стерли)устанавливаем параметры
        //по умолчанию
        if (!Defaults.hasSaved()) {
            Config.promptEnabled = true;
            Config.langId = 1;

            // Chooses the font set by screen area: 176x220 gives 38720, which is above 23232, so
            // set 2; 128x160 gives 20480, so set 1. An area of exactly 176x132 = 23232 still gets
            // set 1.
            if (MainCanvas.canvasWidth * MainCanvas.canvasHeight > 23232) {
                Config.fontSet = 2;
            } else {
                Config.fontSet = 1;
            }

            // These first-run values are set only when Defaults.hasSaved reports nothing stored;
            // otherwise Config keeps what it already holds.
            Config.schemeId = 1;
            Config.currentPath = new String("");
            Config.startDir = new String("");
            Config.pageSize = 9;
            Config.pageOffset = 0;
        }

        // Checked on every start, so even a saved choice to show the splash is turned off when its
        // image is absent.
        if (!Config.exists("/Centurion/promt/pic_promt.png")) {
            Config.promptEnabled = false;
        }//Не найден файл-не выводить заставку

        //Ищем оболочгу SP
        if (Config.exists("/Centurion/sp/icon.png")) {
            // A shell counts as present when its icon resource exists; its display name is the
            // first entry from its manifest. When the icon is missing, the Config name field is
            // left as it was.
            String[] spinfo = ResourceReader.readLines("/Centurion/sp/manifest.mfc", 1);
            Config.spName = spinfo[0];
        }

        //Ищем оболочку iv
        if (Config.exists("/Centurion/iv/icon.png")) {
            // Same presence test and manifest read as above, for this shell folder.
            String[] ivinfo = ResourceReader.readLines("/Centurion/iv/manifest.mfc", 1);
            Config.ivName = ivinfo[0];
        }

        //Ищем оболочку VP
        if (Config.exists("/Centurion/vp/icon.png")) {
            String[] vpinfo = ResourceReader.readLines("/Centurion/vp/manifest.mfc", 1);
            Config.vpName = vpinfo[0];
        }

        //Загрузка цвета схемы
        loadColorScheme();
        //Начальное состояние
        Config.startState = 0;
    }

    //Загрузка всех ресурсов
    public static final void loadResources() throws Exception {
        //Загрузка иконок
        loadIcons();
        //Загрузка текстовых сообщений
        loadTexts();
        //Установка основных параметров
        setupLayout();
    }

    //Загрузка фреймов шрифтов
    public static final void loadFrames() throws Exception {
        //Загрузка шрифта
        if (Config.fontSet == 1) {
            // Font set 1 uses f1.png with 1.dat, and any other value uses f2.png with 2.dat.
            // Within a set, the three fonts differ only in the colour triple taken from
            // Config.colors rows 11, 12 and 13.
            MainCanvas.fontsNormal = ResourceReader.loadFont("/Centurion/res/f/f1.png", "/Centurion/res/f/1.dat", true, 0, 0, 0,
                    Config.colors[11][0],
                    Config.colors[11][1],
                    Config.colors[11][2]);
            MainCanvas.fontsAlt = ResourceReader.loadFont("/Centurion/res/f/f1.png", "/Centurion/res/f/1.dat", true, 0, 0, 0,
                    Config.colors[12][0],
                    Config.colors[12][1],
                    Config.colors[12][2]);
            MainCanvas.fontsIndicator = ResourceReader.loadFont("/Centurion/res/f/f1.png", "/Centurion/res/f/1.dat", true, 0, 0, 0,
                    Config.colors[13][0],
                    Config.colors[13][1],
                    Config.colors[13][2]);
        } else {
            // Any fontSet other than 1 ends up here, so an unexpected value shares the second font
            // files.
            MainCanvas.fontsNormal = ResourceReader.loadFont("/Centurion/res/f/f2.png", "/Centurion/res/f/2.dat", true, 0, 0, 0,
                    Config.colors[11][0],
                    Config.colors[11][1],
                    Config.colors[11][2]);
            MainCanvas.fontsAlt = ResourceReader.loadFont("/Centurion/res/f/f2.png", "/Centurion/res/f/2.dat", true, 0, 0, 0,
                    Config.colors[12][0],
                    Config.colors[12][1],
                    Config.colors[12][2]);
            MainCanvas.fontsIndicator = ResourceReader.loadFont("/Centurion/res/f/f2.png", "/Centurion/res/f/2.dat", true, 0, 0, 0,
                    Config.colors[13][0],
                    Config.colors[13][1],
                    Config.colors[13][2]);
        }
    }

    //Загрузка текстовых сообщений
    public static final void loadTexts() throws Exception {
        //Текстовые сообщения на Русском
        if (Config.langId == 1) {
            // Reads at most 99 lines: langId 1 selects 1.txt, and any other value selects 2.txt.
            Config.messages = ResourceReader.readLines("/Centurion/res/t/1.txt", 99);
        } else {
            Config.messages = ResourceReader.readLines("/Centurion/res/t/2.txt", 99);
        }

        //Имена цветовых схем
        Config.messages[16] = schemeNames[0];
        // Entries 16 and 17 are overwritten with the parsed scheme names, replacing whatever the
        // text file held there; schemeNames must already be filled by loadColorScheme.
        Config.messages[17] = schemeNames[1];
    }

    //Загрузка иконок
    public static final void loadIcons() throws Exception {
        //Загрузка иконок
        Image imgs = Image.createImage("/Centurion/res/i/icons.png");
        // Holds 22 entries: slot 0 comes from its own image, and slots 1 to 21 are cut from row 0
        // of the single icons.png strip.
        Config.icons = new Image[22];

        Config.icons[0] = Image.createImage("/Centurion/res/i/icon.png");
        // Scaled to a square of the bar height, for example 20x20 when barHeight is 20.
        Config.icons[0] = ImageTools.resize(Config.icons[0], MainCanvas.barHeight, MainCanvas.barHeight);

        // Slots 1 to 4 are consecutive 16-pixel squares at x 0, 16, 32 and 48; each narrower piece
        // after them starts where the previous one ended, e.g. 64+8 gives 72 and 72+9 gives 81.
        Config.icons[1] = ImageTools.crop(imgs, 0, 0, 16, 16);
        Config.icons[2] = ImageTools.crop(imgs, 16, 0, 16, 16);
        Config.icons[3] = ImageTools.crop(imgs, 32, 0, 16, 16);
        Config.icons[4] = ImageTools.crop(imgs, 48, 0, 16, 16);
        Config.icons[5] = ImageTools.crop(imgs, 64, 0, 8, 16);
        Config.icons[6] = ImageTools.crop(imgs, 72, 0, 9, 16);

        Config.icons[7] = ImageTools.crop(imgs, 81, 0, 8, 16);
        // Slots 7 to 9 keep their cropped width and are stretched only in height, to barHeight.
        Config.icons[7] = ImageTools.resize(Config.icons[7], 8, MainCanvas.barHeight);

        Config.icons[8] = ImageTools.crop(imgs, 89, 0, 8, 16);
        Config.icons[8] = ImageTools.resize(Config.icons[8], 8, MainCanvas.barHeight);

        Config.icons[9] = ImageTools.crop(imgs, 97, 0, 12, 16);
        Config.icons[9] = ImageTools.resize(Config.icons[9], 12, MainCanvas.barHeight);

        // Each offset is 16 more than the last, starting at 97+12 = 109, so twelve 16-pixel
        // squares sit end to end after slot 9; the last one ends at 285+16 = 301.
        int[] offsets = {
            109, 125, 141, 157, 173, 189, 205, 221, 237, 253, 269, 285

        };

        // Slot i uses offsets[i-10], so i from 10 to 21 consumes all twelve offsets; each crop is
        // then scaled to a barHeight square.
        for (int i = 10; i < 22; i++) {
            Config.icons[i] = ImageTools.crop(imgs, offsets[i - 10], 0, 16, 16);
            Config.icons[i] = ImageTools.resize(Config.icons[i], MainCanvas.barHeight, MainCanvas.barHeight);
        }
    }

    //Установка параметров
    public static final void setupLayout() {
        // Layout setup consists only of the reset, so calling it also clears the selection, scroll
        // position and saved positions.
        resetState();
    }

    //Сброс установок
    public static final void resetState() {
        //Количество выводимых строк
        Config.visibleRows = (MainCanvas.canvasHeight - MainCanvas.barHeight * 2 - 10 - (2 * MainCanvas.barHeight + 45)) / (MainCanvas.barHeight + 2);
        // The row count above removes two bars, 10 pixels, and two more bars plus 45 from the
        // height, then divides by barHeight+2. For height 320 and barHeight 20, that is
        // (320-40-10-85)/22 = 185/22 = 8 after integer division; height 128 with barHeight 16
        // gives 9/18 = 0.
        Config.selected = 0;
        Config.top = 0;
        Config.startDir = new String("");
        // A new zero-filled 99 by 2 table replaces any earlier one, together with a zero count and
        // a cleared dirty flag.
        Config.positions = new int[99][2];
        Config.count = 0;
        Config.dirty = false;
    }

    //Загрузка цветовой схемы
    public static final void loadColorScheme() throws Exception {
        //Делаем массив имен цветовых схем
        schemeNames = new String[2];

        //Загрузка из ресурсов цветовых схем
        InputStream input = null;

        // Looks the file up by absolute resource path. Each parse overwrites schemeName, so the
        // name is copied right after each call, before the next parse runs.
        input = "/Centurion/res/d/1.csc".getClass().getResourceAsStream("/Centurion/res/d/1.csc");
        int[] scheme1 = parseColorScheme(input);
        schemeNames[0] = schemeName;

        input = "/Centurion/res/d/2.csc".getClass().getResourceAsStream("/Centurion/res/d/2.csc");
        int[] scheme2 = parseColorScheme(input);
        input.close();

        // schemeOk reflects only the second parse, because each call resets it; when that parse
        // failed, the application is asked to shut down via destroyApp(true).
        if (!schemeOk) {
            //Ошибка при парсинге цветовой схемы:(
             MainMidlet.instance.destroyApp(true);
        }

        schemeNames[1] = schemeName;

        int[] schemeOn = null;

        // schemeId 1 or 2 picks a built-in table; any other value passes a new 45-element array to
        // Defaults.load and uses whatever it returns.
        if (Config.schemeId == 1) {
            schemeOn = scheme1;
        } else if (Config.schemeId == 2) {
            schemeOn = scheme2;
        } else {
            schemeOn = Defaults.load(new int[45]);
        }

        //Применяем цветовую схему
        applyColorScheme(schemeOn);

    }

    //Применяем цвета схемы
    public static final void applyColorScheme(int[] table) {
        // Unpacks 45 numbers into 15 rows of three, with row i taking table[3i] to table[3i+2].
        // For example, row 11, used for the normal font, takes entries 33, 34 and 35; a shorter
        // table throws ArrayIndexOutOfBoundsException.
        Config.colors = new int[15][3];
        int counter = 0;

        for (int i = 0; i < 15; i++) {
            for (int j = 0; j < 3; j++) {
                Config.colors[i][j] = table[counter];
                counter++;
            }
        }
    }

    //Парсинг цветовой схемы
    public static final int[] parseColorScheme(InputStream stream) throws Exception {
        //Считываем первую строку-проверка на err file
        int c = 0;
        String compare = new String("");
        // Starting false means every early return reports failure; the returned array is always 45
        // long and stays zero past whatever was read.
        schemeOk = false;
        int[] scheme = new int[45];

        // Reads bytes up to a CR or end of stream and turns each byte into one char, so multi-byte
        // characters are not rebuilt. The line passes if it ends with the marker, even with bytes
        // before it.
        while (!(((c = stream.read()) == 0x0D) | (c == -1))) {
            compare = new String(compare + (char) c);
        }

        if (!compare.endsWith("Centurion")) {
            return scheme;
        }

        //Пропускаем 0x0A
        c = stream.read();
        // CR LF line ends are assumed: the byte after the CR is dropped without being checked.
        compare = "";

        while (!(((c = stream.read()) == 0x0D) | (c == -1))) {
            compare = new String(compare + (char) c);
        }

        if (!compare.endsWith("Color sheme")) {
            return scheme;
        }

        //Пропускаем 0x0A
        stream.read();
        // Every byte before the CR becomes the name; if the stream ends first, schemeName keeps
        // its previous value.
        String name = "";

        //Читаем имя цветовой схемы
        while ((c = stream.read()) != -1) {
            if (c == 0x0D) {
                //Пропускаем 0x0A
                stream.read();
                //Считана строка с именем цветовой схемы,
                //далее идет набор цветов, друг от друга разделенных 0x0D или пробелом.
                schemeName = name;
                break;
            }
            name = new String(name + (char) c);
        }

        //Читаем цвета
        //Строка цвета
        String color = "";
        //Счетчик считанных цветов
        int counter = 0;

        // A colour token ends at a CR (whose following LF is skipped) or at a space, and goes
        // through Integer.parseInt. Two separators in a row give an empty token and a
        // NumberFormatException, and a 46th token overruns the array. Example: "255 0 0" then CR
        // LF stores 255, 0 and 0 and adds 3 to counter.
        while ((c = stream.read()) != -1) {
            if (c == 0x0D) {
                //Достигнут конец строки.Считываем 0x0A.
                stream.read();
                //Пополняем массив цветов.
                //Увеличиваем счетчик
                scheme[counter] = Integer.parseInt(color);
                //Готовимся считать новый цвет
                counter++;
                color = "";
                continue;
            }

            if (c == 0x20) {//Считываем пробел.
                //Пополняем массив цветов.
                //Увеличиваем счетчик
                scheme[counter] = Integer.parseInt(color);
                //Готовимся считать новый цвет
                counter++;
                color = "";
                continue;
            }

            color = new String(color + (char) c);
        }

        //Проверка на правильность
        if (counter != 45) {
            // Exactly 45 values are required. A final number with no space or CR after it is never
            // stored, so such a file counts one short and fails this check.
            return scheme;
        }

        // Reached only with all 45 values stored and both header lines matched.
        schemeOk = true;

        return scheme;
    }

    //Текст тулбара about
    public static final String getAboutText() {
        // langId 1 returns the Russian text and any other value returns the English one, the same
        // rule loadTexts uses.
        if (Config.langId == 1) {
            return "Centurion-в Римской армии командир небольшого воинского подразделения (центурии)."
                    + "В данном случае это довольно мощный файловый менеджер для телефонов с файловой системой JSR-75,"
                    + "а также телефонов Siemens (X65-75),с разрешением экрана от (128x128) и выше."
                    + "Программа имеет необычный и очень удобный интерфейс,схожий с интерфейсом Windows,"
                    + "а также многозадачность приложений,сменные шрифты,цветовые схемы,заставки и приложения."
                    + "Цветовые схемы могут быть открыты и использованы непосредственно из файловой системы телефона."
                    + "Для того,чтобы сменить заставку,шрифт или приложение,нужно распаковать программу любым Zip-архиватором и заменить:"
                    + "для заставки-папку [promt],для шрифтов-папку [res],для приложений-папки [sp],[iv]."
                    + "А также,если,вдруг,вас не устраивает заставка или какое-либо приложение(или просто не хватает памяти) можете удалить из программы соответствующие папки."
                    + "В этой версии добавлен упаковщик и распаковщик таких архивов как(ZIP,TAR,TGZ(TAR.GZ),GZ)."
                    + "Добавлена возможность работы с (JAR) архивами."
                    + "Также программа имеет приложения Gladius (аудио плеер),и Coliseum (просмотрщик изображений)."
                    + "Подробное описание этих приложений вы можете прочесть,открыв их и выбрав курсором окно с вопросом."
                    + "Во всем остальном программа не изменилась."
                    + "Управление:'1'и левый софт-выделение;'3'и правый софт-открытие окон;'0'-вернуться к списку дисков;'*'-выбор языка,а также строчных и заглавных букв;"
                    + "про джойстик и,дублирующие его,цифровые клавиши объяснять не буду."
                    + "Для воспроизведения одного аудио или графического файла-наведите на него курсор и нажмите среднюю клавишу джойстика."
                    + "Для воспроизведения нескольких аудио или графических файлов необходимо выделить их,открыть окно (опции) и выбрать подходящее приложение."
                    + "Всякое изменение программы,ухудшающее ее возможности,запрещено автором!"
                    + "Для желающих внести свой вклад в развитие проекта'Z000000000000','R000000000000'."
                    + "Все предложения,пожелания,а также просьбы можете отсылать на адрес author@mail.example."
                    + "   JDoe.";
        } else {
            return "Centurion-in Rome armies the commander of small military division (centurio)."
                    + "The given case is powerful enough file manager for phones with file system JSR-75, and also phones Siemens (X65-75), with the permission of the screen from (128x128) and above. "
                    + "The program has the unusual and very convenient interface similar to interface Windows, and also  multitask appendices, replaceable fonts, colour schemes, prompts and appendices. "
                    + "Colour schemes can be opened and used directly from file system of phone. "
                    + "To replace prompt, a font or the appendix, it is necessary to unpack the program any Zip-archiver and з"
                    + "аменить:"
                    + "for prompt-folder [promt], for fonts-folders [res], for appendices-folders [sp], [iv]."
                    + "\u0410 also if, suddenly, you do not accept prompt or any appendix (or simply there is no memory) can remove from the program corresponding folders."
                    + "In this version the packer and unpacker such archives as (ZIP, TAR, TGZ (TAR.GZ), GZ)."
                    + "Supplements possibility of work with (JAR) archives is added."
                    + " Also the program has appendices Gladius (audio a player), and Coliseum (a browser of images)."
                    + "You can read the description of these appendices, having opened them and having chosen the cursor a window with a question."
                    + " In the the rest the program has not changed."
                    + " Management: '1' the left software-allocation; '3' the right software-opening of windows; '0'-return to the list of disks; '*' a language '-choice, and also lower case and capital letters; about joystik and, duplicating it, digital keys I will not explain."
                    + " For reproduction of one audio or a graphic file-guide it the cursor also press an average key joystic."
                    + " For reproduction of several audio or graphic files it is necessary to allocate them, to open a window (options) and to choose the suitable appendix."
                    + " Any change of the program worsening its possibilities, is forbidden by the author!"
                    + " For interested persons to bring the contribution to development projects'Z000000000000', 'R000000000000'."
                    + "Все offers, wishes, and also requests can send on author@mail.example address."
                    + " JDoe.";
        }
    }
}
