// Stand-in host: FML's loading of the mod and the integrated game it runs in (one client and one server in this JVM),
// driven by the caller's input as a player gives it. Not a NeoForge class.
package net.neoforged.fml.loading;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.library.runtime.JeiRuntime;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderHighlightEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PayloadDispatcher;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class StandInHost implements ServerPlayer.ClientConnection {
    private static final int GLFW_PRESS = 1;
    private static final int GLFW_RELEASE = 0;
    private static StandInHost instance;
    /** The other mods' stand-ins that register blocks and items: loaded, when their mod is present, before the RegisterEvents. */
    private static final Map<String, String> OTHER_MOD_CONTENT = Map.of(
            "create", "com.simibubi.create.AllBlocks",
            "copycats", "com.copycatsplus.copycats.CCBlocks",
            "framedblocks", "xfacthd.framedblocks.common.FBContent",
            "chipped", "earth.terrarium.chipped.common.registry.ModBlocks",
            "rechiseled", "com.supermartijn642.rechiseled.RechiseledBlocks",
            "sophisticatedbackpacks", "net.p3pp3rf1y.sophisticatedbackpacks.init.ModItems");

    public final String modId;
    public final IEventBus modBus = BusBuilder.builder().build();
    public final ModContainer container;
    public final Object mod;
    public final List<Class<?>> eventSubscribers = new ArrayList<>();
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    public final Map<MenuType<?>, RegisterMenuScreensEvent.ScreenConstructor<?, ?>> menuScreens = new LinkedHashMap<>();
    public final Set<ModelResourceLocation> additionalModels = new LinkedHashSet<>();
    public final CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();
    public final JeiRuntime jei = new JeiRuntime();
    public final Minecraft minecraft = Minecraft.getInstance();
    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel serverLevel = new ServerLevel();
    public final ServerPlayer serverPlayer = new ServerPlayer(server, serverLevel, "Player");
    public final Level clientLevel = new Level(true, serverLevel);
    public final LocalPlayer player = new LocalPlayer(clientLevel, serverPlayer);
    /** Whether the last frame drew the game's outline around the block under the crosshair (its highlight event not cancelled). */
    public boolean blockHighlightDrawn;
    /** The files of the mod (paths inside its jar or classes directory). */
    private final List<String> modFiles;

    /** Loads the mod found on the class path into the game, once per JVM; the other mods named are declared present first. */
    public static synchronized StandInHost start(String... presentMods) {
        if (instance == null) {
            ModList.declarePresent(presentMods);
            instance = new StandInHost();
        }
        return instance;
    }

    private StandInHost() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        URL modsToml = loader.getResource("META-INF/neoforge.mods.toml");
        if (modsToml == null) {
            throw new IllegalStateException("No META-INF/neoforge.mods.toml on the class path");
        }
        Config toml = readToml(modsToml);
        List<Config> mods = toml.get("mods");
        modId = mods.get(0).get("modId");
        container = new ModContainer(modId);
        modFiles = modFileNames(modsToml);
        List<Class<?>> classes = scanClasses(modFiles, loader);

        // Resources: the mod's English text
        try (InputStream lang = loader.getResourceAsStream("assets/" + modId + "/lang/en_us.json")) {
            if (lang != null) {
                Language.load(lang);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        // Vanilla's bootstrap runs before any mod: its blocks and their items are registered (whatever a test touched first)
        Items.bootstrap();

        // Construct the @Mod class with the mod bus and its container
        Object constructed = null;
        for (Class<?> cls : classes) {
            Mod annotation = cls.getAnnotation(Mod.class);
            if (annotation != null && annotation.value().equals(modId)) {
                constructed = construct(cls);
            }
        }
        mod = constructed;

        // Mod-bus events, in FML's order (the present other mods' stand-ins register their blocks and items first)
        NeoForgeRegistries.CONDITION_SERIALIZERS.key();
        for (Map.Entry<String, String> other : OTHER_MOD_CONTENT.entrySet()) {
            if (ModList.get().isLoaded(other.getKey())) {
                try {
                    Class.forName(other.getValue(), true, loader);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        for (Registry<?> registry : List.copyOf(BuiltInRegistries.REGISTRY.stream().toList())) {
            modBus.post(new RegisterEvent(registry.key(), registry));
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterKeyMappingsEvent(keyMappings));
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new RegisterMenuScreensEvent(menuScreens));
        modBus.post(new ModelEvent.RegisterAdditional(additionalModels));
        // The model bakery bakes each additional model from its file; one without a file stays the missing model
        for (ModelResourceLocation id : additionalModels) {
            String path = "assets/" + id.id().getNamespace() + "/models/" + id.id().getPath() + ".json";
            try (InputStream json = loader.getResourceAsStream(path)) {
                if (json != null) {
                    List<BakedQuad> quads = bakeQuads(JsonParser.parseReader(new InputStreamReader(json, StandardCharsets.UTF_8)).getAsJsonObject());
                    minecraft.getModelManager().putModel(id, (state, side, random) -> side == null ? quads : List.of());
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        buildCreativeTabs();

        // @EventBusSubscriber classes (client ones too: this is an integrated client and server)
        for (Class<?> cls : classes) {
            EventBusSubscriber subscriber = cls.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && subscriber.modid().equals(modId)) {
                NeoForge.EVENT_BUS.register(cls);
                eventSubscribers.add(cls);
            }
        }

        // The integrated game: a server level with one player, the client sharing its state
        minecraft.level = clientLevel;
        minecraft.player = player;
        minecraft.gameMode = new MultiPlayerGameMode(serverPlayer);
        serverPlayer.connection = this;
        serverLevel.addFreshEntity(serverPlayer);
        PayloadDispatcher.setPlayers(() -> serverPlayer, sp -> player);
        loadRecipes();
        NeoForge.EVENT_BUS.post(new ServerStartedEvent());
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));

        // JEI calls its plugins once the world is joined
        if (ModList.get().isLoaded("jei")) {
            for (Class<?> cls : classes) {
                if (cls.isAnnotationPresent(JeiPlugin.class)) {
                    jei.callPlugin((IModPlugin) construct(cls));
                }
            }
        }
    }

    private static Config readToml(URL url) {
        try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return new TomlParser().parse(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The files beside the mods.toml (in a directory or a jar), as FML reads a mod file. */
    private static List<String> modFileNames(URL modsToml) {
        List<String> names = new ArrayList<>();
        try {
            if (modsToml.getProtocol().equals("jar")) {
                String jarPath = modsToml.getPath().substring("file:".length(), modsToml.getPath().indexOf("!/"));
                try (JarFile jar = new JarFile(jarPath)) {
                    jar.stream().map(entry -> entry.getName()).forEach(names::add);
                }
            } else {
                Path root = Path.of(modsToml.toURI()).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    files.filter(Files::isRegularFile)
                            .forEach(file -> names.add(root.relativize(file).toString().replace('\\', '/')));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return names;
    }

    /** The classes among the mod's files, as FML scans a mod file. */
    private static List<Class<?>> scanClasses(List<String> names, ClassLoader loader) {
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            if (!name.endsWith(".class") || name.equals("module-info.class")) {
                continue;
            }
            try {
                classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return classes;
    }

    /** A model's faces (textures are not read): one quad per element face, or the two faces of a flat item's layer0. */
    private static List<BakedQuad> bakeQuads(JsonObject model) {
        List<BakedQuad> quads = new ArrayList<>();
        if (model.has("elements")) {
            for (JsonElement element : model.getAsJsonArray("elements")) {
                for (String face : element.getAsJsonObject().getAsJsonObject("faces").keySet()) {
                    quads.add(new BakedQuad(Direction.byName(face)));
                }
            }
        } else if (model.has("textures") && model.getAsJsonObject("textures").has("layer0")) {
            quads.add(new BakedQuad(Direction.NORTH));
            quads.add(new BakedQuad(Direction.SOUTH));
        }
        return quads;
    }

    /** Builds a class with the arguments its constructor asks for (mod bus, container, dist), or none. */
    private Object construct(Class<?> cls) {
        try {
            Constructor<?> constructor = cls.getConstructors()[0];
            Object[] args = new Object[constructor.getParameterCount()];
            Class<?>[] types = constructor.getParameterTypes();
            for (int i = 0; i < args.length; i++) {
                args[i] = types[i] == IEventBus.class ? modBus : types[i] == ModContainer.class ? container : Dist.CLIENT;
            }
            return constructor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct " + cls.getName(), e);
        }
    }

    /** Fills every creative tab and posts its BuildCreativeModeTabContentsEvent, as the game does when the creative screen opens. */
    public void buildCreativeTabs() {
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            tab.buildContents(new CreativeModeTab.ItemDisplayParameters(true));
            ResourceKey<CreativeModeTab> key = ResourceKey.create(Registries.CREATIVE_MODE_TAB, BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab));
            modBus.post(new BuildCreativeModeTabContentsEvent(key, tab.getDisplayItems()));
        }
    }

    /** Reads the config files again, as FML does when one is edited, then the data as /reload does (recipe conditions read the configs). */
    public void reloadConfigs() {
        for (Map.Entry<Path, ModConfigSpec> config : container.getConfigs().entrySet()) {
            config.getValue().load(config.getKey());
            modBus.post(new ModConfigEvent.Reloading());
        }
        loadRecipes();
    }

    /** Loads the mod's recipes (data/<ns>/recipe/<path>.json as <ns>:<path>) into the server's recipe manager. */
    private void loadRecipes() {
        Pattern recipeFile = Pattern.compile("data/([^/]+)/recipe/(.+)\\.json");
        Map<ResourceLocation, JsonElement> recipes = new TreeMap<>(Comparator.comparing(ResourceLocation::toString));
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (String name : modFiles) {
            Matcher matcher = recipeFile.matcher(name);
            if (matcher.matches()) {
                try (InputStream in = loader.getResourceAsStream(name)) {
                    recipes.put(ResourceLocation.fromNamespaceAndPath(matcher.group(1), matcher.group(2)),
                            JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        serverLevel.getRecipeManager().apply(recipes);
    }

    // ===== The client side of the server player (ServerPlayer.ClientConnection) =====

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void openScreen(AbstractContainerMenu serverMenu, Component title, RegistryFriendlyByteBuf extraData) {
        AbstractContainerMenu clientMenu = serverMenu.getType().create(serverMenu.containerId, player.getInventory(), extraData);
        player.containerMenu = clientMenu;
        serverMenu.setSynchronizer(new ContainerSynchronizer() {
            @Override
            public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
                if (slot < clientMenu.slots.size() && !ItemStack.matches(clientMenu.getSlot(slot).getItem(), stack)) {
                    clientMenu.getSlot(slot).set(stack.copy());
                }
            }

            @Override
            public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
                clientMenu.setCarried(stack.copy());
            }
        });
        serverMenu.broadcastChanges();
        RegisterMenuScreensEvent.ScreenConstructor constructor = menuScreens.get(serverMenu.getType());
        if (constructor != null) {
            minecraft.setScreen((Screen) constructor.create(clientMenu, player.getInventory(), title));
        }
    }

    @Override
    public void closeScreen() {
        player.containerMenu = player.inventoryMenu;
        minecraft.setScreen(null);
    }

    // ===== Input, as a player gives it =====

    public void pressKey(int key) {
        minecraft.keyboardHandler.keyPress(minecraft.getWindow().getWindow(), key, 0, GLFW_PRESS, 0);
    }

    public void releaseKey(int key) {
        minecraft.keyboardHandler.keyPress(minecraft.getWindow().getWindow(), key, 0, GLFW_RELEASE, 0);
    }

    public void typeText(String text) {
        text.codePoints().forEach(c -> minecraft.keyboardHandler.charTyped(minecraft.getWindow().getWindow(), c, 0));
    }

    /** Moves the mouse to a point in GUI coordinates. */
    public void moveMouse(double guiX, double guiY) {
        double scale = minecraft.getWindow().getGuiScale();
        minecraft.mouseHandler.onMove(minecraft.getWindow().getWindow(), guiX * scale, guiY * scale);
    }

    public void pressMouse(int button) {
        minecraft.mouseHandler.onPress(minecraft.getWindow().getWindow(), button, GLFW_PRESS, 0);
    }

    public void releaseMouse(int button) {
        minecraft.mouseHandler.onPress(minecraft.getWindow().getWindow(), button, GLFW_RELEASE, 0);
    }

    /** Moves to a point in GUI coordinates and clicks there (0 left, 1 right). */
    public void click(double guiX, double guiY, int button) {
        moveMouse(guiX, guiY);
        pressMouse(button);
        releaseMouse(button);
    }

    public void scroll(double amount) {
        minecraft.mouseHandler.onScroll(minecraft.getWindow().getWindow(), 0, amount);
    }

    /** One game tick: the client's (screen, or the sneak key's state, then ClientTickEvent), then the server's (player ticks, queued tasks). */
    public void tick() {
        if (minecraft.screen != null) {
            minecraft.screen.tick();
        } else {
            player.setShiftKeyDown(minecraft.options.keyShift.isDown());
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        serverLevel.tickTime();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(serverPlayer));
        server.runAllTasks();
        serverPlayer.containerMenu.broadcastChanges();
        minecraft.runAllTasks();
    }

    /** A right-click with the main hand on a face of a block. */
    public InteractionResult useItemOn(BlockPos pos, Direction face) {
        Vec3 hit = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        return minecraft.gameMode.useItemOn(player, InteractionHand.MAIN_HAND, new BlockHitResult(hit, face, pos, false));
    }

    /** Types a client command (without the slash); a failed parse goes to the chat as the game reports it. */
    public int runCommand(String command) {
        try {
            return clientCommands.execute(command, new CommandSourceStack());
        } catch (CommandSyntaxException e) {
            player.displayClientMessage(Component.literal(e.getMessage()), false);
            return 0;
        }
    }

    /** Renders one frame: the block highlight, the level stages, then the open screen at the mouse; returns the screen's GuiGraphics. */
    public GuiGraphics renderFrame(float partialTick) {
        DeltaTracker delta = new DeltaTracker.DefaultValue(partialTick);
        blockHighlightDrawn = minecraft.hitResult instanceof BlockHitResult
                && !NeoForge.EVENT_BUS.post(new RenderHighlightEvent.Block()).isCanceled();
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), delta));
        }
        GuiGraphics graphics = new GuiGraphics(minecraft, minecraft.renderBuffers().bufferSource());
        GuiGraphics.FILLS.clear();
        if (minecraft.screen != null) {
            double scale = minecraft.getWindow().getGuiScale();
            minecraft.screen.render(graphics,
                    (int) (minecraft.mouseHandler.xpos() / scale), (int) (minecraft.mouseHandler.ypos() / scale), partialTick);
        }
        return graphics;
    }

    /** The example start: loads the mod into the stand-in host, prints what got registered, and exits. */
    public static void main(String[] args) {
        StandInHost host = start(args);
        System.out.println("Loaded mod '" + host.modId + "' (" + host.mod.getClass().getName() + ")");
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            registry.keySet().stream().filter(id -> id.getNamespace().equals(host.modId)).sorted()
                    .forEach(id -> System.out.println("  " + registry.key().location() + ": " + id));
        }
        host.menuScreens.forEach((type, screen) -> System.out.println("  screen for menu " + BuiltInRegistries.MENU.getKey(type)));
        PayloadDispatcher.registeredIds().forEach(id -> System.out.println("  payload: " + id));
        host.additionalModels.forEach(model -> System.out.println("  additional model: " + model));
        host.keyMappings.forEach(key -> System.out.println("  key mapping: " + key.getName() + " (" + key.getKey().getName() + ")"));
        host.clientCommands.getRoot().getChildren().forEach(node -> System.out.println("  client command: /" + node.getName()));
        host.eventSubscribers.forEach(cls -> System.out.println("  event subscriber: " + cls.getName()));
        System.exit(0);
    }
}
