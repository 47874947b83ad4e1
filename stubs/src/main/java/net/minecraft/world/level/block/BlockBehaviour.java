// Stand-in for Minecraft's BlockBehaviour (net.minecraft.world.level.block): block settings (Properties), the per-state
// behaviour hooks blocks override, and BlockStateBase, the value holder that BlockState extends.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootParams;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public float defaultDestroyTime() {
        return properties.destroyTime;
    }

    protected boolean canSurvive(BlockState state, Level level, BlockPos pos) {
        return true;
    }

    /** The state after the neighbour on {@code direction} became {@code neighborState}. */
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, Level level, BlockPos pos, BlockPos neighborPos) {
        return state;
    }

    /** A block drops its own item (or, with dropsLike, that block's item); air and noLootTable blocks drop nothing. */
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // The builder is ignored: the game rolls the block's loot table with these params, so
        // tool, enchantment or explosion dependent drops are not modelled.
        if (properties.noLootTable) {
            return new ArrayList<>();
        }
        Block source = properties.drops != null ? properties.drops : (Block) this;
        ItemStack stack = new ItemStack(source);
        List<ItemStack> drops = new ArrayList<>();
        if (!stack.isEmpty()) {
            drops.add(stack);
        }
        return drops;
    }

    protected SoundType getSoundType(BlockState state) {
        return properties.soundType;
    }

    /** Whether the block at pos is solid enough to hold an attached block (torch, sign, door ...). */
    protected static boolean isSupport(Level level, BlockPos pos) {
        return level.getBlockState(pos).isSolid();
    }

    /** The facing of a block put against a wall: the clicked side face, else away from the player. */
    protected static Direction wallFacing(BlockPlaceContext context) {
        Direction face = context.getClickedFace();
        return face.getAxis().isHorizontal() ? face : context.getHorizontalDirection().getOpposite();
    }

    public static class Properties {
        float destroyTime;
        float explosionResistance;
        boolean hasCollision = true;
        boolean replaceable;
        boolean isAir;
        boolean noLootTable;
        Block drops;
        SoundType soundType = SoundType.STONE;

        private Properties() {
        }

        public static Properties of() {
            return new Properties();
        }

        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties copy = new Properties();
            Properties from = block.properties;
            copy.destroyTime = from.destroyTime;
            copy.explosionResistance = from.explosionResistance;
            copy.hasCollision = from.hasCollision;
            copy.replaceable = from.replaceable;
            copy.isAir = from.isAir;
            copy.noLootTable = from.noLootTable;
            copy.drops = from.drops;
            copy.soundType = from.soundType;
            return copy;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            return destroyTime(destroyTime).explosionResistance(explosionResistance);
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties instabreak() {
            return strength(0.0F);
        }

        public Properties destroyTime(float destroyTime) {
            this.destroyTime = destroyTime;
            return this;
        }

        public Properties explosionResistance(float explosionResistance) {
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties noCollission() {
            this.hasCollision = false;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public Properties air() {
            this.isAir = true;
            return this;
        }

        public Properties noLootTable() {
            this.noLootTable = true;
            return this;
        }

        public Properties dropsLike(Block block) {
            this.drops = block;
            return this;
        }

        public Properties sound(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }
    }

    public abstract static class BlockStateBase {
        protected final Block owner;
        private final Map<Property<?>, Comparable<?>> values;

        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
            this.owner = owner;
            this.values = values;
        }

        protected BlockState asState() {
            return (BlockState) this;
        }

        public Block getBlock() {
            return owner;
        }

        public boolean is(Block block) {
            return owner == block;
        }

        public boolean is(TagKey<Block> tag) {
            return BuiltInRegistries.BLOCK.isInTag(tag, owner);
        }

        public boolean isAir() {
            return owner.properties.isAir;
        }

        public boolean canBeReplaced() {
            return owner.properties.replaceable;
        }

        public boolean isSolid() {
            // The game derives solidity from the collision shape's size or forceSolidOn/Off; here
            // any collidable, non-replaceable, non-air block counts, so a low block such as a
            // carpet is solid.
            Properties p = owner.properties;
            return !p.isAir && !p.replaceable && p.hasCollision;
        }

        public boolean hasBlockEntity() {
            return owner instanceof EntityBlock;
        }

        public boolean canSurvive(Level level, BlockPos pos) {
            return owner.canSurvive(asState(), level, pos);
        }

        public BlockState updateShape(Direction direction, BlockState neighborState, Level level, BlockPos pos, BlockPos neighborPos) {
            return owner.updateShape(asState(), direction, neighborState, level, pos, neighborPos);
        }

        public List<ItemStack> getDrops(LootParams.Builder params) {
            return owner.getDrops(asState(), params);
        }

        public SoundType getSoundType() {
            return owner.getSoundType(asState());
        }

        public Collection<Property<?>> getProperties() {
            return values.keySet();
        }

        public boolean hasProperty(Property<?> property) {
            return values.containsKey(property);
        }

        public <T extends Comparable<T>> T getValue(Property<T> property) {
            Comparable<?> value = values.get(property);
            if (value == null) {
                throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
            }
            return property.getValueClass().cast(value);
        }

        public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
            Comparable<?> current = values.get(property);
            if (current == null) {
                throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
            }
            if (current.equals(value)) {
                return asState();
            }
            if (!property.getPossibleValues().contains(value)) {
                throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner + ", it is not an allowed value");
            }
            Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
            changed.put(property, value);
            return owner.getStateDefinition().getState(changed);
        }

        public <T extends Comparable<T>> BlockState cycle(Property<T> property) {
            List<T> possible = new ArrayList<>(property.getPossibleValues());
            T current = getValue(property);
            return setValue(property, possible.get((possible.indexOf(current) + 1) % possible.size()));
        }

        @Override
        public String toString() {
            String name = "Block{" + BuiltInRegistries.BLOCK.getKey(owner) + "}";
            if (values.isEmpty()) {
                return name;
            }
            return name + values.entrySet().stream()
                    .map(e -> e.getKey().getName() + "=" + valueName(e.getKey(), e.getValue()))
                    .collect(Collectors.joining(",", "[", "]"));
        }

        @SuppressWarnings("unchecked")
        private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
            return property.getName((T) value);
        }
    }
}
