package com.valdetia.mechtrowel.util;

import com.valdetia.mechtrowel.MechTrowel;
import com.valdetia.mechtrowel.data.PaletteData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

/**
 * Handles encoding and decoding of palette configurations to shareable codes
 * Format: MT:<base64-encoded-compressed-nbt>
 */
public class PaletteCodec {
    
    /**
     * Both decode and isValidCode reject any string that lacks this exact, case-sensitive prefix.
     */
    private static final String PREFIX = "MT:";
    
    /**
     * Encode a palette to a shareable code
     * @param palette The palette to encode
     * @return The encoded code, or null if encoding failed
     */
    public static String encode(PaletteData palette) {
        try {
            // Convert palette to NBT
            CompoundTag tag = new CompoundTag();
            palette.save(tag);
            
            // Compress the NBT data
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The streams must close before toByteArray is read, because closing the GZIP stream
            // writes its trailer. Without it, the bytes cannot be decompressed.
            try (GZIPOutputStream gzos = new GZIPOutputStream(baos);
                 DataOutputStream dos = new DataOutputStream(gzos)) {
                
                NbtIo.write(tag, dos);
            }
            
            // Encode to Base64
            String base64 = Base64.getEncoder().encodeToString(baos.toByteArray());
            
            return PREFIX + base64;
            
        } catch (Exception e) {
            MechTrowel.LOGGER.error("Failed to encode palette: {}", e.getMessage());
            // Any failure, including one thrown by palette.save, is logged and turned into null,
            // so callers must check for null.
            return null;
        }
    }
    
    /**
     * Decode a shared code back into a palette
     * @param code The palette code (must start with MT:)
     * @return The decoded palette, or null if decoding failed
     */
    public static PaletteData decode(String code) {
        try {
            // Validate prefix
            if (code == null || !code.startsWith(PREFIX)) {
                MechTrowel.LOGGER.warn("Invalid palette code: missing prefix");
                return null;
            }
            
            // Remove prefix and decode Base64
            String base64 = code.substring(PREFIX.length()).trim();
            byte[] compressed = Base64.getDecoder().decode(base64);
            
            // Decompress NBT data
            ByteArrayInputStream bais = new ByteArrayInputStream(compressed);
            CompoundTag tag;
            try (GZIPInputStream gzis = new GZIPInputStream(bais);
                 DataInputStream dis = new DataInputStream(gzis)) {
                
                tag = NbtIo.read(dis);
            }
            
            // Load into palette
            PaletteData palette = new PaletteData();
            palette.load(tag);
            return palette;
            
        } catch (IllegalArgumentException e) {
            MechTrowel.LOGGER.warn("Invalid Base64 in palette code: {}", e.getMessage());
            return null;
        } catch (Exception e) {
            MechTrowel.LOGGER.error("Failed to decode palette: {}", e.getMessage());
            return null;
        }
    }
    
    /**
     * Validate if a string is a valid palette code format
     * @param code The string to validate
     * @return true if it's a valid palette code, false otherwise
     */
    public static boolean isValidCode(String code) {
        // This checks only the prefix and Base64 syntax. A code that passes can still fail decode
        // if the bytes are not compressed NBT.
        if (code == null || !code.startsWith(PREFIX)) {
            return false;
        }
        
        try {
            String base64 = code.substring(PREFIX.length()).trim();
            Base64.getDecoder().decode(base64);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
