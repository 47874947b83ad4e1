// Stand-in for Minecraft's ShulkerBoxBlockEntity (net.minecraft.world.level.block.entity): the 27 slots of a placed shulker box.
// Saved as "Items": [{Slot, id, count}] (the item and count of each non-empty slot).
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class ShulkerBoxBlockEntity extends BlockEntity {
    public static final int CONTAINER_SIZE = 27;

    private final List<ItemStack> itemStacks = new ArrayList<>(Collections.nCopies(CONTAINER_SIZE, ItemStack.EMPTY));

    public ShulkerBoxBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.SHULKER_BOX, pos, state);
    }

    public int getContainerSize() {
        return CONTAINER_SIZE;
    }

    public ItemStack getItem(int slot) {
        return itemStacks.get(slot);
    }

    public void setItem(int slot, ItemStack stack) {
        itemStacks.set(slot, stack);
        setChanged();
    }

    @Override
    protected void loadAdditional(CompoundTag tag, RegistryAccess registries) {
        Collections.fill(itemStacks, ItemStack.EMPTY);
        ListTag items = tag.getList("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag entry = items.getCompound(i);
            int slot = entry.getInt("Slot");
            ResourceLocation id = ResourceLocation.tryParse(entry.getString("id"));
            if (slot >= 0 && slot < CONTAINER_SIZE && id != null) {
                itemStacks.set(slot, new ItemStack(BuiltInRegistries.ITEM.get(id), entry.getInt("count")));
            }
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, RegistryAccess registries) {
        ListTag items = new ListTag();
        for (int slot = 0; slot < CONTAINER_SIZE; slot++) {
            ItemStack stack = itemStacks.get(slot);
            if (!stack.isEmpty()) {
                CompoundTag entry = new CompoundTag();
                // Slot is written as an int here; Minecraft's ContainerHelper writes it as a byte.
                entry.putInt("Slot", slot);
                // Only the id and count are kept; the stack's data components are neither saved
                // nor read back, unlike Minecraft's item encoding.
                entry.putString("id", String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem())));
                entry.putInt("count", stack.getCount());
                items.add(entry);
            }
        }
        tag.put("Items", items);
    }
}
