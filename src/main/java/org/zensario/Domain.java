/*
 * Keeps factions with ranked members, plus a two-way marriage map, all in memory. Each faction
 * maps member ids to ranks from 1 to 4, and its creator starts at the leader rank. Only a member
 * holding the leader rank may change other ranks or pass leadership on. Lookups by player scan
 * every faction, and each marriage is stored under both spouses so either one can end it.
 */
package org.zensario;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public final class Domain {
    public static final int LOWEST_RANK = 1;
    public static final int LEADER_RANK = 4;

    public static final class Faction {
        public final UUID id;
        public String name;
        public String color;
        public final Map<UUID, Integer> members = new HashMap<>();

        public Faction(UUID id, String name, String color, UUID leader) {
            this.id = Objects.requireNonNull(id);
            this.name = Objects.requireNonNull(name);
            this.color = Objects.requireNonNull(color);
            members.put(Objects.requireNonNull(leader), LEADER_RANK);
        }

        public void changeRank(UUID actor, UUID target, int rank) {
            // Objects.equals is needed because members.get returns null for a non-member, and null
            // must fail the check rather than throw.
            if (!Objects.equals(members.get(actor), LEADER_RANK)) {
                throw new IllegalStateException("leader only");
            }
            // Allowed ranks are 1 to 3 (LOWEST_RANK to LEADER_RANK - 1), so the leader rank can
            // only be granted through transfer.
            if (!members.containsKey(target) || rank < LOWEST_RANK || rank >= LEADER_RANK) {
                throw new IllegalArgumentException("invalid member or rank");
            }
            if (actor.equals(target)) {
                throw new IllegalArgumentException("cannot change leader rank");
            }
            members.put(target, rank);
        }

        public void transfer(UUID previousLeader, UUID successor) {
            if (!Objects.equals(members.get(previousLeader), LEADER_RANK)) {
                throw new IllegalStateException("leader only");
            }
            if (previousLeader.equals(successor) || !members.containsKey(successor)) {
                throw new IllegalArgumentException("invalid successor");
            }
            // The old leader stays a member at rank 3 instead of being removed.
            members.put(previousLeader, LEADER_RANK - 1);
            members.put(successor, LEADER_RANK);
        }
    }

    public final Map<UUID, Faction> factions = new HashMap<>();
    public final Map<UUID, UUID> spouses = new HashMap<>();

    /**
     * Returns null when no faction lists the player; if several do, which one is returned depends
     * on HashMap order.
     */
    public Faction factionOf(UUID player) {
        for (Faction faction : factions.values()) {
            if (faction.members.containsKey(player)) {
                return faction;
            }
        }
        return null;
    }

    public void marry(UUID first, UUID second) {
        Objects.requireNonNull(first);
        Objects.requireNonNull(second);
        if (first.equals(second) || spouses.containsKey(first) || spouses.containsKey(second)) {
            throw new IllegalStateException("already married or same player");
        }
        spouses.put(first, second);
        spouses.put(second, first);
    }

    public void divorce(UUID player) {
        UUID partner = spouses.remove(player);
        // The partner's entry is removed only while it still points back at this player.
        if (partner != null && player.equals(spouses.get(partner))) {
            spouses.remove(partner);
        }
    }
}
