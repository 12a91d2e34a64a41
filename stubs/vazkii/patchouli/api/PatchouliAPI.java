// Stand-in for Patchouli's PatchouliAPI (not served here): only what hexlove calls; it records which book was opened for whom.
package vazkii.patchouli.api;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class PatchouliAPI {
    private static final IPatchouliAPI INSTANCE = new Impl();

    private PatchouliAPI() {}

    public static IPatchouliAPI get() { return INSTANCE; }

    public interface IPatchouliAPI {
        void openBookGUI(ServerPlayer player, ResourceLocation book);
        /** Books opened so far, in order. */
        List<OpenedBook> openedBooks();
    }

    public record OpenedBook(ServerPlayer player, ResourceLocation book) {}

    private static final class Impl implements IPatchouliAPI {
        private final List<OpenedBook> opened = new ArrayList<>();

        /**
         * Only records the call, where Patchouli sends the player a packet to open the book.
         */
        @Override public void openBookGUI(ServerPlayer player, ResourceLocation book) { opened.add(new OpenedBook(player, book)); }
        @Override public List<OpenedBook> openedBooks() { return opened; }
    }
}
