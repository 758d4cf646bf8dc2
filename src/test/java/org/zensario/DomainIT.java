/* Domain's rules: only the leader changes ranks or hands leadership on, ranks stay 1–3, marriages are two-way. */
package org.zensario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * These tests build Domain objects directly, with no server or plugin, and check its rules through
 * the exceptions they throw.
 */
class DomainIT {
    /**
     * stranger is never added to any faction or marriage.
     */
    private final UUID leader = UUID.randomUUID(), member = UUID.randomUUID(), stranger = UUID.randomUUID();

    /**
     * changeRank takes the acting player first, then the target: a non-leader actor gets
     * IllegalStateException, while rank 4, an outsider and the leader as target get
     * IllegalArgumentException.
     */
    @Test void ranksChangeByTheLeaderWithinOneToThree() {
        Domain.Faction faction = new Domain.Faction(UUID.randomUUID(), "Police", "AQUA", leader); faction.members.put(member, 1);
        assertThrows(IllegalStateException.class, () -> faction.changeRank(member, leader, 2));
        assertThrows(IllegalArgumentException.class, () -> faction.changeRank(leader, member, 4));
        assertThrows(IllegalArgumentException.class, () -> faction.changeRank(leader, stranger, 2));
        assertThrows(IllegalArgumentException.class, () -> faction.changeRank(leader, leader, 3));
        faction.changeRank(leader, member, 3); assertEquals(3, faction.members.get(member));
    }
    /**
     * A non-leader cannot transfer and an outsider cannot receive; afterwards the new leader is at
     * 4 and the old one stays as a member at 3.
     */
    @Test void transferKeepsTheOldLeaderAtThree() {
        Domain.Faction faction = new Domain.Faction(UUID.randomUUID(), "Police", "AQUA", leader); faction.members.put(member, 1);
        assertThrows(IllegalStateException.class, () -> faction.transfer(member, leader));
        assertThrows(IllegalArgumentException.class, () -> faction.transfer(leader, stranger));
        faction.transfer(leader, member); assertEquals(4, faction.members.get(member)); assertEquals(3, faction.members.get(leader));
    }
    /**
     * The leader given to the constructor counts as a member, so factionOf finds the faction for
     * them and null for anyone else.
     */
    @Test void factionOfFindsTheMembersFaction() {
        Domain domain = new Domain(); Domain.Faction faction = new Domain.Faction(UUID.randomUUID(), "Police", "AQUA", leader); domain.factions.put(faction.id, faction);
        assertSame(faction, domain.factionOf(leader)); assertNull(domain.factionOf(stranger));
    }
    /**
     * marry records each spouse under the other, refuses anyone already married or marrying
     * themselves, and divorce from either side clears both entries.
     */
    @Test void marriageIsTwoWayAndDivorceEndsBothSides() {
        Domain domain = new Domain(); domain.marry(leader, member);
        assertEquals(member, domain.spouses.get(leader)); assertEquals(leader, domain.spouses.get(member));
        assertThrows(IllegalStateException.class, () -> domain.marry(member, stranger));
        assertThrows(IllegalStateException.class, () -> domain.marry(stranger, stranger));
        domain.divorce(member); assertNull(domain.spouses.get(leader)); assertNull(domain.spouses.get(member));
    }
}
