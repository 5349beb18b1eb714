// Stand-in for Minecraft: the client's copy of a level; blocks read through to the server's level, block entities are its own.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;

public class ClientLevel extends Level {
    private final ServerLevel server;
    /** The server block entity each copy was made from (a re-placed block gets a fresh copy). */
    private final Map<BlockPos, BlockEntity> sources = new HashMap<>();

    public ClientLevel(ServerLevel server) {
        super(server.dimension(), 0L);
        this.server = server;
    }

    @Override
    public boolean isClientSide() {
        return true;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return server.getBlockState(pos);
    }

    /** The client's own copy, made (as when its chunk arrives) from the server's update tag. */
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity source = server.getBlockEntity(pos);
        BlockEntity own = blockEntities.get(pos);
        if (source == null) {
            blockEntities.remove(pos);
            return null;
        }
        if (own == null || sources.get(pos) != source) {
            sources.put(pos, source);
            own = source.getType().create(pos, source.getBlockState());
            setBlockEntity(own);
            own.loadCustomOnly(new ValueInput(source.getUpdateTag(server.getServer().registryAccess()).data()));
        }
        own.setBlockState(source.getBlockState());
        return own;
    }

    public void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
        BlockEntity be = getBlockEntity(packet.pos());
        if (be != null && be.getType() == packet.type()) be.loadCustomOnly(new ValueInput(packet.tag().data()));
    }
}
