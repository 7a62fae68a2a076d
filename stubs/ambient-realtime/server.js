// Stand-in for the Ambient realtime API (Socket.IO) on this machine. Readings come in on standard
// input, a JSON object a line with an apiKey beside the reading; when it ends, the server stops.
const { createInterface } = require('readline');
const server = require('http').createServer();
const io = new (require('socket.io').Server)(server);
const devices = {}; // apiKey -> macAddress -> last reading

io.use((socket, next) => next(socket.handshake.query.applicationKey ? null : new Error('No applicationKey')));

io.on('connection', (socket) => socket.on('subscribe', ({ apiKeys }) => {
    socket.join(apiKeys);
    socket.emit('subscribed', {
        devices: apiKeys.flatMap((apiKey) => Object.entries(devices[apiKey] || {})
            .map(([macAddress, lastData]) => ({ macAddress, lastData }))),
    });
}));

createInterface({ input: process.stdin }).on('line', (line) => {
    if (!line.trim()) return;
    const { apiKey, ...reading } = JSON.parse(line);
    (devices[apiKey] ||= {})[reading.macAddress] = reading;
    io.to(apiKey).emit('data', reading);
}).on('close', () => {
    io.disconnectSockets(true);
    io.close();
});

const port = process.env.PORT || 3000;
server.listen(port, '127.0.0.1', () => console.log(`Listening on port ${port}`));
